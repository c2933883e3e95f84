/*
 * Holds one finding as Gson maps it from snake_case JSON keys; each field is nullable and null by
 * default, except metadata, which defaults to an empty SastMetadata.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

/**
 * startLine and endLine are Int? so a missing line number reads as null, not 0.
 */
data class Issues(
    @SerializedName("rule_id")
    var ruleId: String? = null,
    @SerializedName("file")
    var file: String? = null,
    @SerializedName("start_line")
    var startLine: Int? = null,
    @SerializedName("end_line")
    var endLine: Int? = null,
    @SerializedName("custom_identifier")
    var customIdentifier: String? = null,
    @SerializedName("snippet")
    var snippet: String? = null,
    @SerializedName("metadata")
    var metadata: SastMetadata? = SastMetadata()
)
