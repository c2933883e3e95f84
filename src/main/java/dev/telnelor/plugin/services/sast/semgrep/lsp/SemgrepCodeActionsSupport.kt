/*
 * Code action support that never turns a server code action into an IDE quick fix.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.customization.LspCodeActionsSupport
import com.intellij.platform.lsp.api.customization.LspIntentionAction
import org.eclipse.lsp4j.CodeAction

class SemgrepCodeActionsSupport : LspCodeActionsSupport() {
    /**
     * Returning null drops every code action.
     */
    override fun createQuickFix(lspServer: LspServer, codeAction: CodeAction): LspIntentionAction? {
        return null
    }
}
