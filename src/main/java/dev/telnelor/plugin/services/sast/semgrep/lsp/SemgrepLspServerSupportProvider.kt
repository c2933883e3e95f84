/*
 * Decides, each time a file is opened, whether to start the Semgrep server. The descriptor is used
 * only when a semgrep_rules directory exists under the IDE config path, inside a folder named
 * after this plugin.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerSupportProvider
import java.nio.file.Files
import java.nio.file.Paths

class SemgrepLspServerSupportProvider : LspServerSupportProvider {
    override fun fileOpened(
        project: Project,
        file: VirtualFile,
        serverStarter: LspServerSupportProvider.LspServerStarter
    ) {
        val pluginId = PluginId.getId("dev.telnelor.telnelor-intellij-plugin")
        val name = PluginManagerCore.getPlugin(pluginId)?.name
        val configPath: String = PathManager.getConfigPath()
        // With config path /cfg and plugin name P, this gives /cfg/P/semgrep_rules.
        val rulesPath = Paths.get(configPath, name,"semgrep_rules")
        if(Files.exists(rulesPath))
            serverStarter.ensureServerStarted(SemgrepLspServerDescriptor(project))
    }
}
