/*
 * Holds one finding for a false-positive report, filled from a secret issue or a SAST issue by the
 * companion factories.
 */
package dev.telnelor.plugin.models

import dev.telnelor.plugin.models.api.SecretIssue

data class FalsePositiveReportIssue(
    val start_line: Int,
    val end_line: Int,
    val source: String,
    val rule_id: String,
    val snippet: String,
    val full_detected_secret: String
) {
    companion object {
        fun fromSecretIssue(secret: SecretIssue): FalsePositiveReportIssue = FalsePositiveReportIssue(
            start_line = secret.startLine ?: 0,
            end_line = secret.endLine ?: 0,
            source = "gitleaks",
            rule_id = secret.ruleId ?: "",
            snippet = secret.redactedSecret ?: "",
            full_detected_secret = secret.fullLine ?: ""
        )

        /**
         * The caller supplies the snippet, and no full secret is kept for SAST.
         */
        fun fromSastIssue(issue: SastIssue, snippet: String): FalsePositiveReportIssue = FalsePositiveReportIssue(
            start_line = issue.range.start.line,
            end_line = issue.range.end.line,
            source = "sast",
            rule_id = issue.ruleId,
            snippet = snippet,
            full_detected_secret = ""
        )
    }
}
