/*
 * Sends a false-positive report for one finding to the Telnelor API and then rescans the file. The
 * body combines the finding's rule, source, snippet, detected secret and line range with project
 * details. These are the git remote, the project name, the absolute and project-relative paths,
 * the user's reason and, on request, the full document text. Everything runs in a background task.
 * A notification appears only when success equals 1, and the rescan runs whether or not the report
 * succeeded.
 */
package dev.telnelor.plugin.services.issueReporting

import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.plugin.models.FalsePositiveReportIssue
import dev.telnelor.plugin.models.api.FalsePositivePostBody
import dev.telnelor.plugin.notifications.TelnelorNotifier
import dev.telnelor.plugin.services.api.IssueReporting
import dev.telnelor.plugin.services.sast.semgrep.lsp.SemgrepLspServer
import dev.telnelor.plugin.services.sast.semgrep.lsp.triggerSaveEvent
import dev.telnelor.plugin.services.secrets.SecretsScan
import dev.telnelor.plugin.services.utils.cleanUpFilePath
import dev.telnelor.plugin.services.utils.getGitRemote
import kotlinx.coroutines.runBlocking

class FalsePositiveReporter(
    val project: Project,
    private val document: Document,
    private val vFile: VirtualFile,
    val issue: FalsePositiveReportIssue
) {
    fun reportFalsePositiveToTelnelor(reason: String, sendFullFile: Boolean) {
        var fileContent = ""

        // Without a git remote, repo_url is sent as an empty string.
        val repoUri = getGitRemote(project)
            ?: ""

        val projectName = project.name

        // Without sendFullFile, file_content stays empty.
        if (sendFullFile) fileContent = document.text

        val body = FalsePositivePostBody(
            reason = reason,
            repo_url = repoUri,
            repo_name = projectName,
            rule_id = issue.rule_id,
            source = issue.source,
            snippet = issue.snippet,
            full_detected_secret = issue.full_detected_secret,
            start_line = issue.start_line,
            end_line = issue.end_line,
            full_file_path = vFile.path,
            file_content = fileContent,
            file = cleanUpFilePath(project, vFile.path)
        )

        object : Task.Backgroundable(project, "Reporting false positive", false) {
            override fun run(indicator: ProgressIndicator) {
                runBlocking {
                    val response = IssueReporting().reportFalsePositive(body)

                    // A null response or any success value other than 1 shows nothing, but the
                    // rescan below still runs.
                    if (response != null && response.success == 1) {
                        TelnelorNotifier.notifyInfo(project, "Reported the false positive to Telnelor.")
                    }

                    // Rescan the file so the reported finding is refreshed
                    if (issue.source.equals("gitleaks")){
                        SecretsScan().scanFile(vFile)
                    } else {
                        // Every Semgrep LSP instance of the project gets a save event for this
                        // path, so each one re-analyses the file.
                        for (lsp in SemgrepLspServer.getInstances(project)) {
                            triggerSaveEvent(vFile.path, lsp)
                        }
                    }

                }
            }
        }.queue()
    }
}
