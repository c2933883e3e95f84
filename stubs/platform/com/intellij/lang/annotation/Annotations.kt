// Stand-in for the IntelliJ Platform (stubs/): external annotators and the annotations they make.
package com.intellij.lang.annotation

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class HighlightSeverity(val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val ERROR = HighlightSeverity("ERROR")
        @JvmField val WARNING = HighlightSeverity("WARNING")
        @JvmField val WEAK_WARNING = HighlightSeverity("WEAK_WARNING")
    }
}

class Annotation(val severity: HighlightSeverity, val message: String) {
    var range: TextRange? = null
    var tooltip: String? = null
    val fixes = mutableListOf<BaseIntentionAction>()
}

class AnnotationBuilder(private val annotation: Annotation, private val holder: AnnotationHolder) {
    fun range(range: TextRange) = apply { annotation.range = range }

    fun tooltip(tooltip: String) = apply { annotation.tooltip = tooltip }

    fun withFix(fix: BaseIntentionAction) = apply { annotation.fixes.add(fix) }

    fun create() {
        holder.annotations.add(annotation)
    }
}

class AnnotationHolder {
    val annotations = mutableListOf<Annotation>()

    fun newAnnotation(severity: HighlightSeverity, message: String) = AnnotationBuilder(Annotation(severity, message), this)
}

abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
    open fun collectInformation(file: PsiFile): InitialInfoType? = null

    open fun doAnnotate(collectedInfo: InitialInfoType?): AnnotationResultType? = null

    open fun apply(file: PsiFile, annotationResult: AnnotationResultType?, holder: AnnotationHolder) {}
}
