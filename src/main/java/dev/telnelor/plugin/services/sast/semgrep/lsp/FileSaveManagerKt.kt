@file:JvmName("FileSaveManagerKt")

package dev.telnelor.plugin.services.sast.semgrep.lsp

import java.nio.file.Paths
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.TextDocumentIdentifier

fun triggerSaveEvent(path: String, semgrepLspServer: SemgrepLspServer) {
    // The path's file URI becomes the identifier; no text is sent with the save.
    val uri = Paths.get(path).toUri().toString()
    val textDocumentIdentifier: TextDocumentIdentifier = TextDocumentIdentifier(uri)
    val params: DidSaveTextDocumentParams = DidSaveTextDocumentParams(textDocumentIdentifier)

    semgrepLspServer.lsp4jServer.textDocumentService.didSave(params)
}
