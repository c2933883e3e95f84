/*
 * Groups a repository URL and name with its parsed secret issues.
 */
package dev.telnelor.plugin.models.api

import dev.telnelor.plugin.models.ParsedSecret

data class SecretsIssuesMetadataPostBody(
    val repo_url: String,
    val repo_name: String,
    val issues: List<ParsedSecret>
)
