// Stand-in for the IntelliJ Platform (stubs/): list popups of an action group.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation

class ListPopup(val title: String?, val actions: List<AnAction>, private val context: DataContext) {
    /** Host: the user chose item [index]; runs it when its update() leaves it enabled. */
    fun select(index: Int) = ActionManager.getInstance().tryToExecute(actions[index], context)
}

class JBPopupFactory {
    enum class ActionSelectionAid { SPEEDSEARCH }

    fun createActionGroupPopup(
        title: String?,
        actionGroup: ActionGroup,
        dataContext: DataContext,
        selectionAidMethod: ActionSelectionAid,
        showDisabledActions: Boolean
    ): ListPopup {
        val children = actionGroup.getChildren(AnActionEvent(dataContext, Presentation(title)))
        return ListPopup(title, children.toList(), dataContext)
    }

    companion object {
        @JvmStatic
        fun getInstance() = JBPopupFactory()
    }
}
