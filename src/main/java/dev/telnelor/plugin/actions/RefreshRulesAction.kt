/*
 * Action that passes the event's project to RulesDownloader to download and refresh the rules, and
 * does nothing when the event has no project.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import dev.telnelor.plugin.services.sast.semgrep.rules.RulesDownloader

class RefreshRulesAction : AnAction("Refresh Telnelor SAST Rules") {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        RulesDownloader(project).downLoadAndRefreshSemgrepRules()
    }
}
