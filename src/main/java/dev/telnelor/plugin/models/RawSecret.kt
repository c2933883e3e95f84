package dev.telnelor.plugin.models

import com.google.gson.annotations.SerializedName

/**
 * Each property's JSON key is fixed by its SerializedName, so renaming a Kotlin property does not
 * change the key it reads. Because every parameter has a default, Kotlin also generates a
 * no-argument constructor. Keys absent from the input therefore stay null, or an empty list for
 * Tags. Positions are nullable, so callers must check them before use.
 */
data class RawSecret(
    // A description of the secret.
    @SerializedName("Description") var description: String? = null,

    // The line number where the secret starts.
    @SerializedName("StartLine") var startLine: Int? = null,

    // The line number where the secret ends.
    @SerializedName("EndLine") var endLine: Int? = null,

    // The column number where the secret starts.
    @SerializedName("StartColumn") var startColumn: Int? = null,

    // The column number where the secret ends.
    @SerializedName("EndColumn") var endColumn: Int? = null,

    // The matched string indicating the location of the secret.
    @SerializedName("Match") var match: String? = null,

    // The secret value that was found.
    @SerializedName("Secret") var secret: String? = null,

    // The path to the file where the secret is found.
    @SerializedName("File") var file: String? = null,

    // The path of the symbolic link to the file.
    @SerializedName("SymlinkFile") var symlinkFile: String? = null,

    // The commit of the finding.
    @SerializedName("Commit") var commit: String? = null,

    // The entropic level of the match.
    @SerializedName("Entropy") var entropy: Double? = null,

    // The author of the commit for a committed finding.
    @SerializedName("Author") var author: String? = null,

    // The email of the author for a committed finding.
    @SerializedName("Email") var email: String? = null,

    // The date of the commit for a committed finding.
    @SerializedName("Date") var date: String? = null,

    // The commit message for a committed finding.
    @SerializedName("Message") var message: String? = null,

    // An array of string tags included in the rule that produced this finding.
    @SerializedName("Tags") var tags: ArrayList<String> = arrayListOf(),

    // The rule `id` used to produce the finding.
    @SerializedName("RuleID") var ruleID: String? = null,

    // Identifier for a finding.
    @SerializedName("Fingerprint") var fingerprint: String? = null,

    // The entire line where a secret is found.
    @SerializedName("FullLine") var fullLine: String? = null
)
