/*
 * Holds one secret finding in a shape that Gson reads and writes under capitalised JSON keys,
 * together with an optional list of analyses. Every scanner field is a mutable nullable property
 * except Tags, which defaults to an empty list. The companion factory copies a RawSecret field by
 * field in constructor order and attaches the given analysis list, so its positional arguments
 * must stay aligned with the parameter order.
 */
package dev.telnelor.plugin.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * analysis has no SerializedName annotation, so under Gson's default naming its key is the
 * property name itself.
 */
data class EnhancedFinding(
    @SerializedName("Description") var Description: String? = null,
    @SerializedName("StartLine") var StartLine: Int? = null,
    @SerializedName("EndLine") var EndLine: Int? = null,
    @SerializedName("StartColumn") var StartColumn: Int? = null,
    @SerializedName("EndColumn") var EndColumn: Int? = null,
    @SerializedName("Match") var Match: String? = null,
    @SerializedName("Secret") var Secret: String? = null,
    @SerializedName("File") var File: String? = null,
    @SerializedName("SymlinkFile") var SymlinkFile: String? = null,
    @SerializedName("Commit") var Commit: String? = null,
    @SerializedName("Entropy") var Entropy: Double? = null,
    @SerializedName("Author") var Author: String? = null,
    @SerializedName("Email") var Email: String? = null,
    @SerializedName("Date") var Date: String? = null,
    @SerializedName("Message") var Message: String? = null,
    @SerializedName("Tags") var Tags: ArrayList<String> = arrayListOf(),
    @SerializedName("RuleID") var RuleID: String? = null,
    @SerializedName("Fingerprint") var Fingerprint: String? = null,
    @SerializedName("FullLine") var FullLine: String? = null,
    val analysis: List<FindingAnalysis>? = null
) {
    companion object {
        /**
         * A null analysis argument leaves the analysis property null rather than empty.
         */
        fun fromRawFinding(secret: RawSecret, analysis: List<FindingAnalysis>?): EnhancedFinding =
            EnhancedFinding(
                secret.description,
                secret.startLine,
                secret.endLine,
                secret.startColumn,
                secret.endColumn,
                secret.match,
                secret.secret,
                secret.file,
                secret.symlinkFile,
                secret.commit,
                secret.entropy,
                secret.author,
                secret.email,
                secret.date,
                secret.message,
                secret.tags,
                secret.ruleID,
                secret.fingerprint,
                secret.fullLine,
                analysis
            )
    }
}
