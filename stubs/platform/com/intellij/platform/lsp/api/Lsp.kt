// Stand-in for the IntelliJ Platform's LSP API (stubs/): starts language servers over stdio with lsp4j.
package com.intellij.platform.lsp.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspCodeActionsSupport
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

interface LspServerNotificationsHandler : LanguageClient

/** Hands the server's messages to the handler (lsp4j reads the RPC names from LanguageClient). */
open class Lsp4jClient(private val handler: LspServerNotificationsHandler) : LanguageClient {
    override fun telemetryEvent(`object`: Any?) = handler.telemetryEvent(`object`)

    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams?) = handler.publishDiagnostics(diagnostics)

    override fun showMessage(messageParams: MessageParams?) = handler.showMessage(messageParams)

    override fun showMessageRequest(requestParams: ShowMessageRequestParams?) = handler.showMessageRequest(requestParams)

    override fun logMessage(message: MessageParams?) = handler.logMessage(message)

    override fun applyEdit(params: ApplyWorkspaceEditParams?) = handler.applyEdit(params)
}

interface LspServerListener {
    fun serverInitialized(params: InitializeResult) {}
}

abstract class LspServerDescriptor(val project: Project, val presentableName: String) {
    open val lsp4jServerClass: Class<out LanguageServer> = LanguageServer::class.java
    open val lspCodeActionsSupport: LspCodeActionsSupport? = LspCodeActionsSupport()
    open val lspServerListener: LspServerListener? = null

    abstract fun isSupportedFile(file: VirtualFile): Boolean

    abstract fun createCommandLine(): GeneralCommandLine

    open fun createInitializationOptions(): Any? = null

    open fun createLsp4jClient(handler: LspServerNotificationsHandler) = Lsp4jClient(handler)
}

abstract class ProjectWideLspServerDescriptor(project: Project, presentableName: String) :
    LspServerDescriptor(project, presentableName)

interface LspServerSupportProvider {
    fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerStarter)

    interface LspServerStarter {
        fun ensureServerStarted(descriptor: LspServerDescriptor)
    }
}

class LspServer(val descriptor: LspServerDescriptor, val providerClass: Class<*>, val process: Process, val lsp4jServer: LanguageServer) {
    fun didOpen(file: VirtualFile) {
        val text = FileDocumentManager.getInstance().getDocument(file)?.text ?: return
        val item = TextDocumentItem(Paths.get(file.path).toUri().toString(), file.name.substringAfterLast('.'), 1, text)
        lsp4jServer.textDocumentService.didOpen(DidOpenTextDocumentParams(item))
    }
}

/** The platform's own handler: diagnostics are the plugin's business here, messages go to the log. */
private object PlatformNotificationsHandler : LspServerNotificationsHandler {
    private val logger = Logger.getInstance(LspServer::class.java)

    override fun telemetryEvent(`object`: Any?) {}

    /**
     * Diagnostics are dropped; the platform turns them into editor highlighting.
     */
    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams?) {}

    /**
     * Logged here; the platform shows the server's message to the user as a notification.
     */
    override fun showMessage(messageParams: MessageParams) = logger.info(messageParams.message)

    /**
     * Completes at once with no choice; the platform asks the user and answers with the picked
     * action.
     */
    override fun showMessageRequest(requestParams: ShowMessageRequestParams?): CompletableFuture<MessageActionItem?> =
        CompletableFuture.completedFuture(null)

    override fun logMessage(message: MessageParams) = logger.info(message.message)

    /**
     * Every edit is refused here; the platform applies the workspace edit and answers that it was
     * applied.
     */
    override fun applyEdit(params: ApplyWorkspaceEditParams?) = CompletableFuture.completedFuture(ApplyWorkspaceEditResponse(false))
}

class LspServerManager private constructor(private val project: Project) {
    private val servers = CopyOnWriteArrayList<LspServer>()

    private fun providers() = PluginManagerCore.plugin.extensions<LspServerSupportProvider>("platform.lsp.serverSupportProvider")

    fun getServersForProvider(providerClass: Class<out LspServerSupportProvider>): Collection<LspServer> =
        servers.filter { it.providerClass == providerClass }

    fun stopAndRestartIfNeeded(providerClass: Class<out LspServerSupportProvider>) {
        for (server in getServersForProvider(providerClass)) {
            servers.remove(server)
            server.lsp4jServer.shutdown().get(10, TimeUnit.SECONDS)
            server.lsp4jServer.exit()
            server.process.waitFor(5, TimeUnit.SECONDS)
        }
        val provider = providers().first { it.javaClass == providerClass }
        FileEditorManager.getInstance(project).openFiles.forEach { provider.fileOpened(project, it, starter(provider)) }
    }

    /** Host: a file was opened in an editor; running servers get didOpen, providers may start theirs. */
    fun fileOpened(file: VirtualFile) {
        servers.filter { it.descriptor.isSupportedFile(file) }.forEach { it.didOpen(file) }
        providers().forEach { it.fileOpened(project, file, starter(it)) }
    }

    private fun starter(provider: LspServerSupportProvider) = object : LspServerSupportProvider.LspServerStarter {
        override fun ensureServerStarted(descriptor: LspServerDescriptor) = start(provider.javaClass, descriptor)
    }

    /**
     * Blocks the caller until the server answers initialize, up to 60 seconds, while the platform
     * starts servers in the background.
     */
    @Synchronized
    private fun start(providerClass: Class<*>, descriptor: LspServerDescriptor) {
        if (servers.any { it.providerClass == providerClass && it.descriptor.javaClass == descriptor.javaClass }) return
        val process = descriptor.createCommandLine().createProcess()
        val launcher = Launcher.Builder<LanguageServer>()
            .setLocalService(descriptor.createLsp4jClient(PlatformNotificationsHandler))
            .setRemoteInterface(descriptor.lsp4jServerClass)
            .setInput(process.inputStream)
            .setOutput(process.outputStream)
            .create()
        launcher.startListening()
        val remote = launcher.remoteProxy
        val params = InitializeParams()
        params.processId = ProcessHandle.current().pid().toInt()
        params.rootUri = Paths.get(project.basePath!!).toUri().toString()
        params.initializationOptions = descriptor.createInitializationOptions()
        // An empty capabilities object declares no optional client features, while the platform
        // declares the features it supports.
        params.capabilities = ClientCapabilities()
        val result = remote.initialize(params).get(60, TimeUnit.SECONDS)
        remote.initialized(InitializedParams())
        val server = LspServer(descriptor, providerClass, process, remote)
        servers.add(server)
        descriptor.lspServerListener?.serverInitialized(result)
        FileEditorManager.getInstance(project).openFiles.filter { descriptor.isSupportedFile(it) }.forEach { server.didOpen(it) }
    }

    companion object {
        private val managers = ConcurrentHashMap<Project, LspServerManager>()

        @JvmStatic
        fun getInstance(project: Project): LspServerManager = managers.computeIfAbsent(project) { LspServerManager(it) }
    }
}
