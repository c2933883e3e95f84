// Stand-in for the IntelliJ Platform's LSP API (stubs/): a notification the client sends to a server.
package com.intellij.platform.lsp.api.requests

import com.intellij.platform.lsp.api.LspServer

abstract class LspClientNotification(val lspServer: LspServer) {
    abstract fun sendNotification()
}
