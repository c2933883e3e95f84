/*
 * Disconnects by calling ApiTokenManager.removeApiToken; it needs no project or editor and asks
 * for no confirmation.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import dev.telnelor.plugin.services.authentication.ApiTokenManager

class LogoutAction : AnAction("Disconnect from Telnelor") {
    override fun actionPerformed(e: AnActionEvent) {
        ApiTokenManager.removeApiToken()
    }
}
