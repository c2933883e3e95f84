/*
 * Draws stored Telnelor scan findings onto editor files as annotations. collectInformation passes
 * the file through and doAnnotate returns Unit, so no background work runs. Everything happens in
 * apply, which reads results from the project's ScanResultsService. Files with unsaved edits get
 * no annotations; otherwise secret findings go into the holder first, then SAST findings.
 */
package dev.telnelor.plugin.annotators

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiFile

import dev.telnelor.plugin.annotators.annotationAppliers.SastIssuesApplier
import dev.telnelor.plugin.annotators.annotationAppliers.SecretApplier
import dev.telnelor.plugin.services.ScanResultsService
import dev.telnelor.plugin.services.scanResults

class TelnelorAnnotator : ExternalAnnotator<PsiFile, Unit>() {

    private fun getScanResults(psiFile: PsiFile): ScanResultsService {
        return scanResults(psiFile.project)
    }

    override fun collectInformation(file: PsiFile): PsiFile {
        return file
    }

    override fun doAnnotate(psiFile: PsiFile?): Unit {
        return
    }

    override fun apply(file: PsiFile, annotationResult: Unit?, holder: AnnotationHolder) {
        if (hasUnsavedChanges(file)) {
            return
        }

        applyAnnotationsForSecrets(file, holder)
        applyAnnotationsForSast(file, holder)
    }

    // Secrets

    private fun applyAnnotationsForSecrets(
        psiFile: PsiFile,
        holder: AnnotationHolder
    ) {
        val applier = SecretApplier(this.getScanResults(psiFile))
        applier.apply(psiFile, holder)
    }

    // SAST

    private fun applyAnnotationsForSast(
        psiFile: PsiFile,
        holder: AnnotationHolder
    ) {
        val applier = SastIssuesApplier(this.getScanResults(psiFile))
        applier.apply(psiFile, holder)
    }

    /**
     * A file with no loaded document counts as saved, so it is still annotated.
     */
    private fun hasUnsavedChanges(file: PsiFile): Boolean {
        val virtualFile = file.virtualFile
        val document = FileDocumentManager.getInstance().getDocument(virtualFile)
        return document != null && FileDocumentManager.getInstance().isDocumentUnsaved(document)
    }
}
