/*
 * At project startup, runs three steps in order: the authentication message check, the Semgrep
 * rules call, then a secrets scan of the selected editor's file, each starting after the previous
 * call returns.
 */
package dev.telnelor.plugin

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import dev.telnelor.plugin.services.authentication.AuthenticationChecker
import dev.telnelor.plugin.services.sast.semgrep.rules.RulesDownloader
import dev.telnelor.plugin.services.secrets.SecretsScan

class TelnelorPostStartUpActivity : ProjectActivity {

    /**
     * Performs Telnelor related tasks when the project is started.
     */
    override suspend fun execute(project: Project) {
        AuthenticationChecker(project).showAuthenticationMessageIfNotAuthenticated()
        RulesDownloader(project).downLoadAndRefreshSemgrepRules()
        runSecretsScanOnActiveFile(project)
    }

    /**
     * Performs a secrets scan on the currently active file.
     */
    private suspend fun runSecretsScanOnActiveFile(project: Project) {
        // With no selected editor, or an editor without a file, the chain yields null and no scan
        // runs.
        FileEditorManager.getInstance(project).selectedEditor?.file?.let { activeFile ->
            SecretsScan().scanFile(activeFile)
        }
    }
}
