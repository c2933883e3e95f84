/*
 * Wraps an IDE LspServer together with its LSP4J proxy typed as SemgrepLanguageServer. The
 * companion restarts this provider's servers through the project's LspServerManager and returns
 * the running ones as wrappers.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerManager

class SemgrepLspServer(val server: LspServer) {

    /**
     * Throws ClassCastException if the proxy has another type, which is why getInstances filters
     * before wrapping.
     */
    val lsp4jServer: SemgrepLanguageServer =
        server.lsp4jServer as SemgrepLanguageServer


    companion object {

        private fun getManager(project: Project): LspServerManager = LspServerManager.getInstance(project)

        fun startServersIfNeeded(project: Project) {
            val manager = getManager(project)
            manager.stopAndRestartIfNeeded(SemgrepLspServerSupportProvider::class.java)
        }

        fun getInstances(project: Project): List<SemgrepLspServer> {
            val manager = getManager(project)
            return manager.getServersForProvider(SemgrepLspServerSupportProvider::class.java)
                .filter { it.lsp4jServer is SemgrepLanguageServer }
                .map { SemgrepLspServer(it) }
        }

    }

}
