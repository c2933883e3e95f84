/*
 * Runs a background task that downloads and extracts a rules archive into a folder under the IDE
 * config directory, then makes the project's Semgrep LSP servers pick up the new rules. The
 * download and extraction step comes before the refresh, and any exception is logged rather than
 * rethrown.
 */
package dev.telnelor.plugin.services.sast.semgrep.rules

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import dev.telnelor.plugin.services.sast.semgrep.lsp.SemgrepLspServer
import dev.telnelor.plugin.services.sast.semgrep.lsp.custom_notifications.RefreshRulesNotification
import kotlinx.coroutines.runBlocking
import java.nio.file.Paths

class RulesDownloader(private val project: Project) {
    private val logger = Logger.getInstance(RulesDownloader::class.java)

    fun downLoadAndRefreshSemgrepRules() {
        // The task is queued and this method returns at once; the false argument makes it
        // non-cancellable.
        object : Task.Backgroundable(project, "Refreshing SAST rules", false) {
            override fun run(indicator: ProgressIndicator) {
                try {
                    // runBlocking keeps this background thread busy until both steps have run, one
                    // after the other.
                    runBlocking {
                        val pluginId = PluginId.getId("dev.telnelor.telnelor-intellij-plugin")
                        val plugin = PluginManagerCore.getPlugin(pluginId)
                        val pluginName = plugin?.name

                        // Start file download
                        ZipDownloader(project).startDownloadAndExtract(Paths.get(PathManager.getConfigPath(), pluginName, "semgrep_rules").toAbsolutePath())

                        // Refresh rules in semgrep LSP server
                        refreshRulesInLsp(project)
                        logger.info("Telnelor SAST rules refreshed.")
                    }

                } catch (ex: Exception) {
                    // Failures from download, extraction or refresh all end here, so callers get
                    // no signal beyond the log.
                    logger.error("Failed to download and extract zip file", ex)
                }
            }
        }.queue()
    }

    // Refresh rules directly in the LSP server instance
    private fun refreshRulesInLsp(project: Project) {

        val lspServers = SemgrepLspServer.getInstances(project)
        // With no servers, one is started instead of notified; otherwise each existing server gets
        // its own refresh notification.
        if (lspServers.isEmpty()) {
            // Start the LSP server
            SemgrepLspServer.startServersIfNeeded(project)
        } else {
            // Send refresh notification
            lspServers.forEach { server -> RefreshRulesNotification(server).sendNotification() }
        }

    }



}
