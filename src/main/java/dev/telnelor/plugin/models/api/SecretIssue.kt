package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName
import dev.telnelor.plugin.models.FindingAnalysis
import dev.telnelor.plugin.models.ParsedSecret

/**
 * Every property has a default, so an instance can be built with no arguments, and keys absent
 * from the JSON keep these values.
 */
data class SecretIssue(
	@SerializedName("description")
	var description: String? = null,

	@SerializedName("start_line")
	var startLine: Int? = null,

	@SerializedName("end_line")
	var endLine: Int? = null,

	@SerializedName("start_column")
	var startColumn: Int? = null,

	@SerializedName("end_column")
	var endColumn: Int? = null,

	@SerializedName("introduced_at")
	var introducedAt: String? = null,

	@SerializedName("rule_id")
	var ruleId: String? = null,

	@SerializedName("author")
	var author: String? = null,

	@SerializedName("commit")
	var commit: String? = null,

	@SerializedName("file")
	var file: String? = null,

	@SerializedName("absolute_file_path")
	var absoluteFilePath: String? = null,

	@SerializedName("matched_line")
	var matchedLine: String? = null,

	@SerializedName("full_line")
	var fullLine: String? = null,

	@SerializedName("redacted_secret")
	var redactedSecret: String? = null,

	@SerializedName("entropy")
	var entropy: Double? = null,

	@SerializedName("analysis")
	var analysis: ArrayList<FindingAnalysis> = arrayListOf(),

	@SerializedName("fingerprint")
	var fingerprint: String? = null,

	@SerializedName("metadata")
	var metadata: Metadata? = Metadata(),
) {
	companion object {
		/**
		 * Builds an issue for a secret with no matching Telnelor repository. The description gets a
		 * suffix saying noise suppression is not possible. Metadata is not copied and keeps its
		 * default Metadata(). Analysis goes into a new list, so the two lists do not share
		 * changes, and a null analysis becomes empty.
		 */
		fun fromParsedSecret(secret: ParsedSecret): SecretIssue {
			return SecretIssue(
				description = "${secret.description} (No matching Telnelor repository found - noise suppression not possible)",
				startLine = secret.start_line,
				endLine = secret.end_line,
				startColumn = secret.start_column,
				endColumn = secret.end_column,
				introducedAt = secret.introduced_at,
				ruleId = secret.rule_id,
				author = secret.author,
				commit = secret.commit,
				file = secret.file,
				absoluteFilePath = secret.absolute_file_path,
				matchedLine = secret.matched_line,
				fullLine = secret.full_line,
				redactedSecret = secret.redacted_secret,
				entropy = secret.entropy,
				analysis = ArrayList(secret.analysis ?: arrayListOf()),
				fingerprint = secret.fingerprint,
			)
		}
	}
}
