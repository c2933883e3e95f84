/*
 * Holds a severity score, an ignore flag and its reason, read from snake_case JSON keys; a missing
 * key leaves that field null.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("telnelor_severity")
    var telnelorSeverity: Int? = null,
    @SerializedName("ignore")
    var ignore: Boolean? = null,
    @SerializedName("ignore_reason")
    var ignoreReason: String? = null
)
