/*
 * Describes a finding with title, description, remediation and background URL, plus the severity
 * and ignore fields that Metadata has, under the same JSON keys.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so SastMetadata() is the empty record Issues uses as its default
 * metadata.
 */
data class SastMetadata(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("remediation")
    var remediation: String? = null,
    @SerializedName("background_info_url")
    var backgroundInfoUrl: String? = null,
    @SerializedName("telnelor_severity")
    var telnelorSeverity: Int? = null,
    @SerializedName("ignore")
    var ignore: Boolean? = null,
    @SerializedName("ignore_reason")
    var ignoreReason: String? = null
)
