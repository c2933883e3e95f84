// Stand-in for the IntelliJ Platform (stubs/): re-runs the registered external annotators over the open files.
package com.intellij.codeInsight.daemon

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.lang.annotation.Annotation
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap

class DaemonCodeAnalyzer private constructor(private val project: Project) {
    private val annotations = ConcurrentHashMap<String, List<Annotation>>()

    @Synchronized
    fun restart() {
        for (file in FileEditorManager.getInstance(project).openFiles) {
            val psiFile = PsiFile(project, file)
            val holder = AnnotationHolder()
            for (annotator in PluginManagerCore.plugin.extensions<ExternalAnnotator<Any, Any>>("externalAnnotator")) {
                val info = annotator.collectInformation(psiFile)
                annotator.apply(psiFile, annotator.doAnnotate(info), holder)
            }
            annotations[file.path] = holder.annotations
        }
    }

    /** Host: the annotations made on a file by the last run. */
    fun getFileAnnotations(path: String): List<Annotation> = annotations[path] ?: listOf()

    companion object {
        private val analyzers = ConcurrentHashMap<Project, DaemonCodeAnalyzer>()

        @JvmStatic
        fun getInstance(project: Project): DaemonCodeAnalyzer = analyzers.computeIfAbsent(project) { DaemonCodeAnalyzer(it) }
    }
}
