@file:JvmName("FileSaveManagerKt")

package dev.telnelor.plugin.services.sast.semgrep.lsp

import java.net.URLEncoder
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.TextDocumentIdentifier

fun triggerSaveEvent(path: String, semgrepLspServer: SemgrepLspServer) {
    // The path is UTF-8 form-encoded and that string becomes the identifier; no text is sent with
    // the save.
    val uri = URLEncoder.encode(path, "UTF-8")
    val textDocumentIdentifier: TextDocumentIdentifier = TextDocumentIdentifier(uri)
    val params: DidSaveTextDocumentParams = DidSaveTextDocumentParams(textDocumentIdentifier)

    semgrepLspServer.lsp4jServer.textDocumentService.didSave(params)
}
