// Stand-in for the IntelliJ Platform (stubs/): quick fixes attached to annotations.
package com.intellij.codeInsight.intention.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class BaseIntentionAction {
    abstract fun getText(): String

    abstract fun getFamilyName(): String

    abstract fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean

    abstract fun invoke(project: Project, editor: Editor?, file: PsiFile?)
}
