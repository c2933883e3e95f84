/*
 * Offers an editor intention, always available, that opens a right-anchored tool window for
 * reporting a finding as a false positive. Each invocation discards any tool window with the
 * shared ID. It then registers a fresh one whose content is a FalsePositiveToolWindow bound to a
 * new FalsePositiveReporter for this issue, document and file, and activates it.
 */
package dev.telnelor.plugin.services.issueReporting

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.application.WriteActionAware
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiFile
import com.intellij.ui.content.ContentFactory
import dev.telnelor.plugin.models.FalsePositiveReportIssue
import dev.telnelor.plugin.ui.FalsePositiveToolWindow

const val FALSE_POSITIVE_TOOLWINDOW_ID="Report False Positive"

class FalsePositiveQuickfix(val issue: FalsePositiveReportIssue): BaseIntentionAction(), WriteActionAware {
    /**
     * Returning false keeps invoke out of a write action, since it only builds UI.
     */
    override fun startInWriteAction(): Boolean = false
    override fun getText() = "Telnelor: Report false positive"
    override fun getFamilyName() = "TelnelorQuickfix"

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?) = true

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Only the original file with an open editor is handled, because the reporter needs that
        // editor's document and the file's virtual file.
        if (file == null || file != file.originalFile || editor == null) return

        val toolWindowManager = ToolWindowManager.getInstance(project)

        // Removing first lets the null check below pass, so the window is rebuilt around the
        // current issue rather than an earlier one.
        toolWindowManager.getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID)?.remove()
        var toolWindow = toolWindowManager.getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID)

        if (toolWindow == null) {
            toolWindow = toolWindowManager.registerToolWindow(
                FALSE_POSITIVE_TOOLWINDOW_ID, false, ToolWindowAnchor.RIGHT, project
            )

            val contentFactory = ContentFactory.getInstance()
            val reporter = FalsePositiveReporter(project, editor.document, file.virtualFile, issue)
            val myToolWindow = FalsePositiveToolWindow(reporter)
            val content = contentFactory.createContent(myToolWindow, "", false)
            toolWindow.contentManager.addContent(content)
        }

        toolWindow.activate(null)
    }
}
