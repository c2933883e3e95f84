/*
 * Intercepts the language server's callbacks to the client and passes nearly all of them straight
 * to a wrapped IntelliJ handler, returning its futures as they are. Two paths differ: log messages
 * have their type rewritten to Log before they are forwarded, and published diagnostics are sent
 * into a newly made SemgrepResultsProcessor, keyed by document URI, instead of to the wrapped
 * handler. The only state is the wrapped handler reference, fixed at construction.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.platform.lsp.api.LspServerNotificationsHandler
import dev.telnelor.plugin.services.sast.semgrep.processing.SemgrepResultsProcessor
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkspaceFolder
import java.util.concurrent.CompletableFuture

/**
 * The caller supplies the platform's handler, and every override other than logMessage and
 * publishDiagnostics is a one-line pass-through to it.
 */
class SemgrepServerNotificationsHandler(
    private val handler: LspServerNotificationsHandler,
) : LspServerNotificationsHandler {

    override fun applyEdit(params: ApplyWorkspaceEditParams): CompletableFuture<ApplyWorkspaceEditResponse?> {
        return handler.applyEdit(params)
    }

    override fun configuration(params: ConfigurationParams): CompletableFuture<MutableList<Any?>?> {
        return handler.configuration(params)
    }

    override fun createProgress(params: WorkDoneProgressCreateParams): CompletableFuture<Void?> {
        return handler.createProgress(params)
    }

    override fun logMessage(params: MessageParams) {
        // Writes into the caller's params object in place, so any severity the server sent, such
        // as Error or Warning, is replaced by Log before the wrapped handler sees it.
        params.type = MessageType.Log
        handler.logMessage(params)
    }

    override fun logTrace(params: LogTraceParams) {
        handler.logTrace(params)
    }

    override fun notifyProgress(params: ProgressParams) {
        handler.notifyProgress(params)
    }

    /**
     * Diagnostics never reach the wrapped handler here; the URI and the full list go to the
     * Semgrep processor instead.
     */
    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
        // runBlocking holds the calling thread until the launched child coroutine finishes, so
        // processing is done when this method returns, and an exception thrown inside surfaces to
        // the caller.
        runBlocking {
            launch {
                // A fresh processor is made for each notification, and this class keeps none
                // between calls.
                val processor = SemgrepResultsProcessor()

                processor.processDiagnostics(
                    params.uri,
                    params.diagnostics,
                )
            }
        }
    }

    override fun refreshCodeLenses(): CompletableFuture<Void?> {
        return handler.refreshCodeLenses()
    }

    override fun refreshDiagnostics(): CompletableFuture<Void?> {
        return handler.refreshDiagnostics()
    }

    override fun refreshInlayHints(): CompletableFuture<Void?> {
        return handler.refreshInlayHints()
    }

    override fun refreshInlineValues(): CompletableFuture<Void?> {
        return handler.refreshInlineValues()
    }

    override fun refreshSemanticTokens(): CompletableFuture<Void?> {
        return handler.refreshSemanticTokens()
    }

    override fun registerCapability(params: RegistrationParams): CompletableFuture<Void?> {
        return handler.registerCapability(params)
    }

    override fun showDocument(params: ShowDocumentParams): CompletableFuture<ShowDocumentResult?> {
        return handler.showDocument(params)
    }

    override fun showMessage(params: MessageParams) {
        handler.showMessage(params)
    }

    override fun showMessageRequest(params: ShowMessageRequestParams): CompletableFuture<MessageActionItem?> {
        return handler.showMessageRequest(params)
    }

    /**
     * Backticks are needed because object is a Kotlin keyword.
     */
    override fun telemetryEvent(`object`: Any) {
        handler.telemetryEvent(`object`)
    }

    override fun unregisterCapability(params: UnregistrationParams): CompletableFuture<Void?> {
        return handler.unregisterCapability(params)
    }

    override fun workspaceFolders(): CompletableFuture<MutableList<WorkspaceFolder?>?> {
        return handler.workspaceFolders()
    }
}
