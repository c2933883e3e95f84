/*
 * Request body for reporting a missed finding, with snake_case field names and no serialized-name
 * annotations.
 */
package dev.telnelor.plugin.models.api

data class FalseNegativePostBody(
		val repo_url: String,
		val repo_name: String,
		val snippet: String,
		val reason: String,
		val full_file_path: String,
		val file_content: String
)
