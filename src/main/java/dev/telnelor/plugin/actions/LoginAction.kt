/*
 * For an open project, shows the modal ApiTokenDialog to connect to Telnelor; with no project it
 * does nothing, and the dialog's OK or Cancel result is not used here.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

import dev.telnelor.plugin.services.authentication.ApiTokenDialog

class LoginAction : AnAction("Connect to Telnelor") {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        askForApiToken(project)
    }

    private fun askForApiToken(project: Project) {
        val dialog = ApiTokenDialog(project)
        dialog.showAndGet()
    }
}
