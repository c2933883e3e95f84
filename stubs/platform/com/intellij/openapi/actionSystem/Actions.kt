// Stand-in for the IntelliJ Platform (stubs/): actions, groups, events and the actions registered in plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

enum class ActionUpdateThread { BGT, EDT }

class Presentation(var text: String?) {
    var isEnabledAndVisible = true
}

class DataKey<T>(val name: String)

object CommonDataKeys {
    @JvmField
    val EDITOR = DataKey<Editor>("editor")
}

class DataContext(val project: Project?, val editor: Editor?)

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation) {
    val project: Project? get() = dataContext.project

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = if (key === CommonDataKeys.EDITOR) dataContext.editor as T? else null
}

abstract class AnAction(val templateText: String? = null) {
    open fun getActionUpdateThread() = ActionUpdateThread.EDT

    open fun update(event: AnActionEvent) {}

    abstract fun actionPerformed(e: AnActionEvent)
}

abstract class ActionGroup : AnAction() {
    abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

    override fun actionPerformed(e: AnActionEvent) {}
}

class ActionManager {
    /**
     * Builds a new instance per call; the platform returns the one registered instance.
     */
    fun getAction(id: String): AnAction? = PluginManagerCore.plugin.actionElements()[id]?.let {
        Class.forName(it.getAttribute("class")).getDeclaredConstructor().newInstance() as AnAction
    }

    /** Host: update() first; a disabled action is not performed. */
    fun tryToExecute(action: AnAction, context: DataContext): Boolean {
        val event = AnActionEvent(context, Presentation(action.templateText))
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) return false
        action.actionPerformed(event)
        return true
    }

    companion object {
        @JvmStatic
        fun getInstance() = ActionManager()
    }
}
