/*
 * Describes the project-wide Semgrep language server: a Node.js process running the bundled
 * semgrep-lsp.js over stdio, the files it accepts, its initialization options, its LSP4J client
 * and proxy types, and its listener and code action support. The IDE calls createCommandLine to
 * launch it, and that method builds on getLspJSCommandLine.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.Lsp4jClient
import com.intellij.platform.lsp.api.LspServerListener
import com.intellij.platform.lsp.api.LspServerNotificationsHandler
import com.intellij.platform.lsp.api.ProjectWideLspServerDescriptor
import com.intellij.platform.lsp.api.customization.LspCodeActionsSupport
import org.eclipse.lsp4j.services.LanguageServer

class SemgrepLspServerDescriptor(project: Project) : ProjectWideLspServerDescriptor(project, "Telnelor") {
    private val logger = Logger.getInstance(SemgrepLspServerDescriptor::class.java)

    /**
     * The IDE builds the proxy from this interface, so it carries the semgrep/refreshRules
     * notification that SemgrepLspServer casts to.
     */
    override val lsp4jServerClass: Class<out LanguageServer> = SemgrepLanguageServer::class.java

    override val lspCodeActionsSupport: LspCodeActionsSupport? = SemgrepCodeActionsSupport()
    override val lspServerListener: LspServerListener = SemgrepLspServerListener(project)

    fun getLspJSCommandLine(): GeneralCommandLine {
        val LSP_STACK_SIZE = 1024 * 1024 // 1MB
        val LSP_HEAP_SIZE = 4096 // 4GB

        // Throws NullPointerException when the project has no Node.js interpreter set.
        val interpreter = NodeJsInterpreterManager.getInstance(project).interpreter!!
        // Also throws if the bundled script's path cannot be resolved.
        val lsp = JSLanguageServiceUtil.getPluginDirectory(
            this.javaClass,
            "lspjs/dist/semgrep-lsp.js"
        )!!

        // The script path and its arguments are added first, and the Node configurator then fits
        // the line to the chosen interpreter.
        return GeneralCommandLine().apply {
            withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
            withCharset(Charsets.UTF_8)
            addParameter(lsp.path)
            addParameter("--stdio")
            addParameter("--stack-size=$LSP_STACK_SIZE")
            addParameter("--max-old-space-size=$LSP_HEAP_SIZE")
            // Finally we need to configure the command line
            NodeCommandLineConfigurator.find(interpreter)
                .configure(this, NodeCommandLineConfigurator.defaultOptions(project))
        }
    }
    override fun createCommandLine(): GeneralCommandLine {
        logger.info("Starting LSP server")
        val commandLine = getLspJSCommandLine()

        return commandLine.apply {
            withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
            withCharset(Charsets.UTF_8)
        }
    }

    /**
     * Every file counts as supported, so each opened file is synchronized with the server.
     */
    override fun isSupportedFile(file: VirtualFile): Boolean {
        return true
    }

    /**
     * A new SemgrepLspSettings object is sent as the initialize request's options.
     */
    override fun createInitializationOptions(): Any = SemgrepLspSettings()

    override fun createLsp4jClient(handler: LspServerNotificationsHandler): Lsp4jClient {
        logger.info("Starting LSP client")
        // The platform handler is wrapped in SemgrepServerNotificationsHandler before the client
        // receives it.
        return SemgrepLsp4jClient(SemgrepServerNotificationsHandler(handler))
    }



}
