/*
 * Adds a semgrep/refreshRules notification, with no parameters by default, to the LSP4J server
 * interface.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.services.LanguageServer

interface SemgrepLanguageServer  : LanguageServer {
    @JsonNotification("semgrep/refreshRules")
    fun refreshRules(params: List<Void> = emptyList())
}
