/*
 * Opens a right-side tool window for reporting code the scanner missed, built from the active
 * editor's selected text. update shows and enables the action only while there is a project and an
 * editor with a selection. actionPerformed drops any earlier window with this id and registers a
 * new one if none is found. It fills that window with a FalseNegativeToolWindow around a
 * FalseNegativeReporter holding the project, document, file and selection.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory

import dev.telnelor.plugin.services.issueReporting.FalseNegativeReporter
import dev.telnelor.plugin.ui.FalseNegativeToolWindow

/**
 * Serves as both the action label and the tool window id, so lookup, removal and registration all
 * match on this one string.
 */
const val FALSE_NEGATIVE_TOOLWINDOW_ID = "Report Undetected Issue to Telnelor"

class FalseNegativeAction : AnAction(FALSE_NEGATIVE_TOOLWINDOW_ID) {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // update is called on a background thread and reads only project, editor and selection
        // state.
        return ActionUpdateThread.BGT
    }

    override fun update(event: AnActionEvent) {
        val project = event.project
        val editor = event.getData(CommonDataKeys.EDITOR)
        val hasSelection = project != null && editor != null && editor.selectionModel.hasSelection()

        event.presentation.isEnabledAndVisible = hasSelection
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        // The selection can vanish between update and this call, so null becomes an empty string
        // instead of ending the action.
        val selection = editor.selectionModel.selectedText ?: ""
        val toolWindowManager = ToolWindowManager.getInstance(project)

        // An existing window is removed first, so a new one is always registered with this call's
        // document and selection.
        toolWindowManager.getToolWindow(FALSE_NEGATIVE_TOOLWINDOW_ID)?.remove()
        var toolWindow = toolWindowManager.getToolWindow(FALSE_NEGATIVE_TOOLWINDOW_ID)
        if (toolWindow == null) {
            // The project is passed as the parent disposable, so the window goes away when the
            // project is disposed.
            toolWindow = toolWindowManager.registerToolWindow(FALSE_NEGATIVE_TOOLWINDOW_ID,
                false,
                ToolWindowAnchor.RIGHT,
                project)
            val contentFactory = ContentFactory.getInstance()
            val content = contentFactory.createContent(FalseNegativeToolWindow(FalseNegativeReporter(project, editor.document, editor.virtualFile, selection)), "", false)
            toolWindow.contentManager.addContent(content)

        }
        // Brings the window to the front.
        toolWindow.activate(null)
    }
}
