package dev.telnelor.plugin.services.sast.semgrep.lsp.custom_notifications

import com.intellij.platform.lsp.api.requests.LspClientNotification
import dev.telnelor.plugin.services.sast.semgrep.lsp.SemgrepLspServer

/**
 * Notification sent to Semgrep language server to trigger a rule refresh.
 */
class RefreshRulesNotification(
    private val semgrepServer: SemgrepLspServer
) : LspClientNotification(semgrepServer.server) {
    /**
     * Calls the custom refreshRules method on the server's lsp4j proxy; no parameters are sent
     * with it.
     */
    override fun sendNotification() {
        semgrepServer.lsp4jServer.refreshRules()
    }
}
