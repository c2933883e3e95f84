/*
 * Holds one parsed secret finding with its location, commit details, matched and redacted text,
 * entropy and fingerprint.
 */
package dev.telnelor.plugin.models

/**
 * The analysis list defaults to null when none is given.
 */
data class ParsedSecret(
    val description: String,
    val start_line: Int,
    val end_line: Int,
    val start_column: Int,
    val end_column: Int,
    val introduced_at: String,
    val rule_id: String,
    val author: String,
    val commit: String,
    val file: String,
    val absolute_file_path: String,
    val matched_line: String,
    val full_line: String,
    val redacted_secret: String,
    val entropy: Double,
    val analysis: List<FindingAnalysis>? = null,
    val fingerprint: String
)
