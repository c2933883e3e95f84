/*
 * Turns IDE document saves into LSP didSave notifications. After the virtual file system applies a
 * batch of events, each event caused by a save has its path turned into a file URI and sent to the
 * wrapped Semgrep server.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import java.nio.file.Paths
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.TextDocumentIdentifier

class FileSaveManager(private val semgrepLspServer: SemgrepLspServer) : BulkFileListener {

    override fun after(events: List<VFileEvent>) {
        // Events not raised by a save, such as external edits or renames, are skipped.
        events.filter { it.isFromSave }.forEach { triggerSaveEvent(it.path, semgrepLspServer) }
        super.after(events)
    }

}

fun triggerSaveEvent(path: String, semgrepLspServer: SemgrepLspServer) {
    // The path's file URI becomes the identifier; no text is sent with the save.
    val uri = Paths.get(path).toUri().toString()
    val textDocumentIdentifier: TextDocumentIdentifier = TextDocumentIdentifier(uri)
    val params: DidSaveTextDocumentParams = DidSaveTextDocumentParams(textDocumentIdentifier)

    semgrepLspServer.lsp4jServer.textDocumentService.didSave(params)
}
