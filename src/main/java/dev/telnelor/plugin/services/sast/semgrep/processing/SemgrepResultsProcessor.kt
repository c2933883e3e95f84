/*
 * Turns the language-server diagnostics for one file into SAST issues stored in the project's scan
 * results. processDiagnostics decodes the file URI, resolves the file and its project, and turns
 * each diagnostic into a raw result with a fresh random identifier. The raw results go through
 * formatDiagnosticsToTelnelorFormat on the EDT, and the output is sent to Sast for metadata. Raw
 * results are then matched to the returned issues by identifier, or are all stored without
 * metadata when no repo matches.
 */
package dev.telnelor.plugin.services.sast.semgrep.processing

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

import dev.telnelor.plugin.models.RawSemgrepResult
import dev.telnelor.plugin.models.SastIssue
import dev.telnelor.plugin.models.api.Issues
import dev.telnelor.plugin.models.api.SastMetadata
import dev.telnelor.plugin.services.api.Sast
import dev.telnelor.plugin.services.scanResults
import dev.telnelor.plugin.services.utils.getGitRemote
import dev.telnelor.plugin.services.utils.getProjectForFile

import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.eclipse.lsp4j.Diagnostic

class SemgrepResultsProcessor {
    private val logger = Logger.getInstance(SemgrepResultsProcessor::class.java)

    /**
     * Returns without storing anything when the file can't be resolved or belongs to no project;
     * each call replaces the stored results for that file's path through setSastResults.
     */
    suspend fun processDiagnostics(encodedFileUri: String, diagnostics: List<Diagnostic>) {
        val fileUri: String =
            withContext(Dispatchers.IO) {
                // Percent-escapes are decoded as UTF-8; a '+' is kept as it is.
                URLDecoder.decode(encodedFileUri.replace("+", "%2B"), "UTF-8")
            }

        val virtualFile = getVirtualFile(fileUri)

        val project = getProjectForFile(virtualFile)

        val semgrepIssues = cleanUpRawDiagnostics(diagnostics)
        val path = virtualFile?.path ?: ""

        // Both checks are needed before the EDT formatting step and the metadata request, which
        // take the non-null file and project.
        if (virtualFile != null && project != null) {
            val parsedSemgrepIssues =
                withContext(Dispatchers.EDT) {
                    formatDiagnosticsToTelnelorFormat(
                        path,
                        virtualFile,
                        project,
                        semgrepIssues,
                    )
                }

            val repoUri = getGitRemote(project).orEmpty()
            val projectName = project.name

            val semgrepIssuesMetadata = Sast().getSastIssueMetadata(repoUri, projectName, parsedSemgrepIssues)

            // Falls back when the response or its issues list is missing, or when the server
            // reports no matching repo, so results still appear without metadata.
            if (semgrepIssuesMetadata?.issues == null || semgrepIssuesMetadata.failReason == "no_repo_found") {
                logger.info("SAST scan - No matching Telnelor repo found for $repoUri/$projectName")
                val issuesWithNoMetadata = semgrepIssues.map { SastIssue.fromRawSemgrepResult(it) }
                scanResults(project).setSastResults(path, issuesWithNoMetadata, project)
            } else {
                // Only raw results whose identifier appears in the response are kept; for example,
                // three diagnostics with metadata returned for two of them store two issues.
                val issuesWithMetadata = addMetadata(semgrepIssues, semgrepIssuesMetadata.issues)
                scanResults(project).setSastResults(path, issuesWithMetadata, project)
            }
        }
    }

    private fun cleanUpRawDiagnostics(diagnostics: List<Diagnostic>): List<RawSemgrepResult> {
        return diagnostics.map { diagnostic ->
            val rules = Rules()
            val cleanedUpCode = rules.cleanUpSarifFileRuleIds(diagnostic.code.left)
            // A new identifier is drawn for each diagnostic on every call, so the same finding
            // gets a different identifier on each run.
            val randomString = this.getRandomString()

            RawSemgrepResult(
                diagnostic.range,
                diagnostic.severity,
                cleanedUpCode,
                diagnostic.message,
                randomString,
            )
        }
    }

    private fun getRandomString(): String {
        // Builds an alphabet of 62 letters and digits, from which 20 characters are picked at
        // random.
        val allowedChars = (('A'..'Z') + ('a'..'z') + ('0'..'9')).toList()
        return (1..20)
            .map { allowedChars.random() }
            .joinToString("")
    }

    private fun getVirtualFile(fileUri: String): VirtualFile? {
        val virtualFile = VirtualFileManager.getInstance().findFileByUrl(fileUri)

        // Returns null both when the URL resolves to nothing and when the resolved file no longer
        // exists.
        return if (virtualFile != null && virtualFile.exists()) virtualFile else null
    }

    private fun addMetadata(
        issues: List<RawSemgrepResult>,
        issuesWithMetadata: List<Issues>,
    ): List<SastIssue> {
        val formattedDiagnostics = mutableListOf<SastIssue>()
        for (issue in issues) {
            val formattedDiagnostic = addMetadataToDiagnostic(issue, issuesWithMetadata)
            if (formattedDiagnostic != null) {
                formattedDiagnostics.add(formattedDiagnostic)
            }
        }
        return formattedDiagnostics
    }

    private fun addMetadataToDiagnostic(
        issue: RawSemgrepResult,
        issuesWithMetadata: List<Issues>,
    ): SastIssue? {
        // A raw result with no matching metadata yields null, and addMetadata then drops it.
        val issueMetadata = findDiagnosticMetadata(issue, issuesWithMetadata)
        if (issueMetadata != null) {
            return SastIssue(
                issue.range,
                issue.code,
                issueMetadata,
            )
        }
        return null
    }

    private fun findDiagnosticMetadata(
        issue: RawSemgrepResult,
        diagnosticsMetadata: List<Issues>,
    ): SastMetadata? {
        // If several returned issues share an identifier, the first one in the list is used.
        val issueMetadata = diagnosticsMetadata.firstOrNull { it.customIdentifier == issue.custom_identifier }
        if (issueMetadata != null) {
            return issueMetadata.metadata
        }
        return null
    }
}
