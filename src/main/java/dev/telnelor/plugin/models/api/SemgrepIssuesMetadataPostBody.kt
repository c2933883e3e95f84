/*
 * Groups a repository's URL and name with its parsed Semgrep results under sast_issues.
 */
package dev.telnelor.plugin.models.api

import dev.telnelor.plugin.models.ParsedSemgrepResult

data class SemgrepIssuesMetadataPostBody(
    val repo_url: String,
    val repo_name: String,
    val sast_issues: List<ParsedSemgrepResult>,
)
