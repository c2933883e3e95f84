/*
 * Semgrep LSP4J client that adds nothing and hands its notifications handler to the base client.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.platform.lsp.api.Lsp4jClient
import com.intellij.platform.lsp.api.LspServerNotificationsHandler

class SemgrepLsp4jClient(serverNotificationsHandler: LspServerNotificationsHandler) : Lsp4jClient(serverNotificationsHandler) {
}
