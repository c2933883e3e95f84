package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import java.nio.file.Paths

/**
 * Initialization options of the Semgrep language server: the rules folder that RulesDownloader
 * fills, the globs of files not to scan, and the trace level.
 */
class SemgrepLspSettings(
    val rulesPath: String = Paths.get(
        PathManager.getConfigPath(),
        PluginManagerCore.getPlugin(PluginId.getId("dev.telnelor.telnelor-intellij-plugin"))?.name,
        "semgrep_rules"
    ).toAbsolutePath().toString(),
    val exclude: Array<String> = blackList,
    val trace: TraceLevel = TraceLevel.OFF
)
