/*
 * Holds one parsed Semgrep result: rule, file, line span, custom identifier and snippet.
 */
package dev.telnelor.plugin.models

data class ParsedSemgrepResult(
    val rule_id: String,
    val file: String,
    val start_line: Int,
    val end_line: Int,
    val custom_identifier: String,
    val snippet: String
)
