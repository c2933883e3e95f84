/*
 * Supplies the login, logout and RefreshRulesAction entries as one group, with new instances on
 * every getChildren call; the status bar popup shows this group.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class TelnelorActionGroup : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        return arrayOf(
            LoginAction(),
            LogoutAction(),
            RefreshRulesAction()
        )
    }
}
