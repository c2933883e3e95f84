/*
 * Builds a report of an issue the scanner missed and posts it to the IssueReporting API on a
 * background task. The report holds the project's git remote and name, the file path, the snippet
 * given at construction, and the reason given per call. The whole document text is added only on
 * request. A notification follows only when the response's success field equals 1.
 */
package dev.telnelor.plugin.services.issueReporting

import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.plugin.models.api.FalseNegativePostBody
import dev.telnelor.plugin.notifications.TelnelorNotifier
import dev.telnelor.plugin.services.api.IssueReporting
import dev.telnelor.plugin.services.utils.getGitRemote
import kotlinx.coroutines.runBlocking

class FalseNegativeReporter(
    val project: Project,
    private val document: Document,
    private val vFile: VirtualFile,
    val snippet: String
) {
    fun reportFalseNegativeToTelnelor(reason: String, sendFullFile: Boolean) {
        var fileContent = ""

        // A project without a git remote sends an empty repo_url instead of aborting the report.
        val repoUri = getGitRemote(project)
            ?: ""

        val projectName = project.name

        // Without sendFullFile, file_content stays an empty string.
        if (sendFullFile) fileContent = document.text

        val body = FalseNegativePostBody(
            repo_url = repoUri,
            repo_name = projectName,
            reason = reason,
            snippet = snippet,
            full_file_path = vFile.path,
            file_content = fileContent
        )

        object : Task.Backgroundable(project, "Reporting false positive", false) {
            override fun run(indicator: ProgressIndicator) {
                // runBlocking waits on the suspend call inside the task's background thread, so
                // the UI thread is not held.
                runBlocking {
                    val response = IssueReporting().reportFalseNegative(body)

                    if (response != null && response.success == 1) {
                        TelnelorNotifier.notifyInfo(project, "Reported the undetected issue to Telnelor.")
                    }
                }
            }
        }.queue()
    }
}
