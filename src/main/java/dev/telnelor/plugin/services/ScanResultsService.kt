package dev.telnelor.plugin.services

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.telnelor.plugin.models.SastIssue
import dev.telnelor.plugin.models.api.SecretIssue

@Service(Service.Level.PROJECT)
class ScanResultsService {
    /**
     * Keyed by virtual file path; a null value marks reset results and reads like an absent entry.
     */
    private var secretResults: MutableMap<String, ArrayList<SecretIssue>?> = mutableMapOf()
    private var sastResults: MutableMap<String, List<SastIssue>?> = mutableMapOf()

    /*
        Set scan results into the internal hash map.
        Additionally, restart the DaemonCodeAnalyzer to apply any annotations

        @param filePath is path of the file
        @param result is the result
     */
    fun setSecretResults(filePath: String, result: ArrayList<SecretIssue>, project: Project) {
        // Store before restarting so the rerun annotators read the new results.
        secretResults[filePath] = result
        rerunAnnotators(project)
    }

    fun setSastResults(filePath: String, result: List<SastIssue>, project: Project) {
        sastResults[filePath] = result
        rerunAnnotators(project)
    }

    /*
        Reset the results of a file to null
     */
    fun resetSecretResults(filePath: String, project: Project) {
        secretResults[filePath] = null
        rerunAnnotators(project)
    }

    fun resetSastResults(filePath: String, project: Project) {
        sastResults[filePath] = null
        rerunAnnotators(project)
    }

    /**
     * Returns null when the file was never scanned or its results were reset.
     */
    fun getSecretResultsForFile(psiFile: PsiFile): ArrayList<SecretIssue>? =
        secretResults[psiFile.virtualFile.path]

    fun getSastResultsForFile(psiFile: PsiFile): List<SastIssue>? =
        sastResults[psiFile.virtualFile.path]

    /**
     * A restart reruns annotators on open files, which then read these maps.
     */
    private fun rerunAnnotators(project: Project) {
        // Restart the analyzer to refresh the annotations
        val daemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
        daemonCodeAnalyzer.restart()
    }
}
