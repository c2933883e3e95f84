/*
 * Request body for reporting a false positive; beyond the false-negative fields it adds rule id,
 * source, the full detected secret, a start and end line, and the file name.
 */
package dev.telnelor.plugin.models.api

data class FalsePositivePostBody(val reason: String,
								 val repo_url: String,
								 val repo_name: String,
								 val rule_id: String,
								 val source: String,
								 val snippet: String,
								 val full_detected_secret: String,
								 val start_line: Int,
								 val end_line: Int,
								 val file_content: String,
								 val full_file_path: String,
								 val file: String
)
