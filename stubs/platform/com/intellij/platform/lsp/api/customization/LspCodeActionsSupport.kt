// Stand-in for the IntelliJ Platform's LSP API (stubs/): code action customization.
package com.intellij.platform.lsp.api.customization

import com.intellij.platform.lsp.api.LspServer
import org.eclipse.lsp4j.CodeAction

class LspIntentionAction(val lspServer: LspServer, val codeAction: CodeAction)

open class LspCodeActionsSupport {
    open fun createQuickFix(lspServer: LspServer, codeAction: CodeAction): LspIntentionAction? = LspIntentionAction(lspServer, codeAction)
}
