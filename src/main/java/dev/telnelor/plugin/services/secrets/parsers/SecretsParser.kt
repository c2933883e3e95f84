/*
 * Maps each finding to a ParsedSecret, keeping the order and count of findings. Nullable fields
 * get defaults, the path is kept both as given and as made relative by cleanUpFilePath, and the
 * secret is kept only in redacted form.
 */
package dev.telnelor.plugin.services.secrets.parsers

import com.intellij.openapi.project.Project
import dev.telnelor.plugin.models.EnhancedFinding
import dev.telnelor.plugin.models.ParsedSecret
import dev.telnelor.plugin.services.utils.cleanUpFilePath

class SecretsParser {

    /**
     * Missing values become empty strings or 0; the file path is made relative to the project.
     */
    fun parseSecrets(findings: List<EnhancedFinding>, project: Project): List<ParsedSecret> {
        // analysis is passed on without a default; a secret of four characters or fewer, such as
        // abc, comes out unchanged because the star count is clamped at 0.
        return findings.map { finding ->
            ParsedSecret(
                description = finding.Description ?: "",
                start_line = finding.StartLine ?: 0,
                end_line = finding.EndLine ?: 0,
                start_column = finding.StartColumn ?: 0,
                end_column = finding.EndColumn ?: 0,
                introduced_at = finding.Date ?: "",
                rule_id = finding.RuleID ?: "",
                author = finding.Author ?: "",
                commit = finding.Commit ?: "",
                file = cleanUpFilePath(project, finding.File ?: ""),
                absolute_file_path = finding.File ?: "",
                matched_line = finding.Match ?: "",
                full_line = finding.FullLine ?: "",
                redacted_secret = redactSecret(finding.Secret ?: ""),
                entropy = finding.Entropy ?: 0.0,
                analysis = finding.analysis,
                fingerprint = finding.Fingerprint ?: ""
            )
        }
    }

    // Keeps the first four characters, e.g. "sk_live_abc123" becomes "sk_l**********".
    private fun redactSecret(secret: String): String = secret.take(4) + "*".repeat(maxOf(secret.length - 4, 0))
}
