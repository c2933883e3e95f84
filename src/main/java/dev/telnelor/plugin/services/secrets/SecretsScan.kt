package dev.telnelor.plugin.services.secrets

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.plugin.models.ParsedSecret
import dev.telnelor.plugin.models.api.SecretIssue
import dev.telnelor.plugin.services.scanResults
import dev.telnelor.plugin.services.api.Core
import dev.telnelor.plugin.services.secrets.analyzers.SecretsAnalyzer
import dev.telnelor.plugin.services.secrets.gitleaks.RunGitleaksScanAndGetRawResults
import dev.telnelor.plugin.services.secrets.parsers.SecretsParser
import dev.telnelor.plugin.services.utils.getGitRemote
import dev.telnelor.plugin.services.utils.getProjectForFile

class SecretsScan {

    private val logger = Logger.getInstance(SecretsScan::class.java)

    suspend fun scanFile(file: VirtualFile) {
        val path = file.path
        // Files outside any project are skipped, and earlier results are left untouched.
        val project = getProjectForFile(file) ?: return

        // Scan for secrets using Gitleaks and return the raw results
        val gitleaksResults = RunGitleaksScanAndGetRawResults().execFile(path)

        // If no results, reset the secret results for this file
        if (gitleaksResults == null) {
            // Clears earlier findings for this path, so fixed secrets stop showing.
            scanResults(project).resetSecretResults(path, project)
            return
        }

        // Enhance the findings with more context
        val enhancedResults = SecretsAnalyzer().enhanceFindings(gitleaksResults)

        // Parse the enhanced results
        val parsedResults = SecretsParser().parseSecrets(enhancedResults, project)

        // Call Telnelor to get metadata for the issues. If no metadata is returned, fallback on provided Gitleaks info
        val issues = getIssuesWithMetadata(project, parsedResults) ?: ArrayList(parsedResults.map { SecretIssue.fromParsedSecret(it) })

        // Set the results in the ScanResults
        scanResults(project).setSecretResults(path, issues, project)
    }

    private suspend fun getIssuesWithMetadata(
        project: Project,
        parsedResults: List<ParsedSecret>
    ): ArrayList<SecretIssue>? {
        // Get repo url as an identifier
        val repoUri = getGitRemote(project) ?: ""

        // Get project name as an identifier
        val projectName = project.name

        // Call the backend to get metadata for the issues
        val metaDataResults = Core().getSecretIssuesMetadata(repoUri, projectName, parsedResults)

        // Only these two cases fall back; other fail reasons still return the backend's issues.
        if (metaDataResults == null || metaDataResults.failReason == "no_repo_found") {
            logger.info("Secrets scan - No matching Telnelor repo found for $repoUri/$projectName")
            return null
        }

        return metaDataResults.issues
    }


}
