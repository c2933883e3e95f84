// Stand-in for the IntelliJ Platform (stubs/): a file's PSI, here its text.
package com.intellij.psi

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PsiFile(val project: Project, val virtualFile: VirtualFile) {
    val text: String get() = FileDocumentManager.getInstance().getDocument(virtualFile)?.text ?: ""
    val originalFile: PsiFile get() = this
}
