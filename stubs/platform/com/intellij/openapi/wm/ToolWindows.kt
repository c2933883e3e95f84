// Stand-in for the IntelliJ Platform (stubs/): tool windows (real Swing windows) and status bar widgets.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.awt.GraphicsEnvironment
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JFrame

enum class ToolWindowAnchor { RIGHT }

class ToolWindow(val id: String, private val manager: ToolWindowManager) {
    val contentManager = ContentManager()
    private var frame: JFrame? = null

    /**
     * Contents added after the first call are not shown here, unlike the platform.
     */
    fun activate(runnable: Runnable?) {
        if (!GraphicsEnvironment.isHeadless() && frame == null) {
            frame = JFrame(id).apply {
                contentManager.contents.forEach { add(it.component) }
                setSize(800, 560)
                isVisible = true
            }
        }
        runnable?.run()
    }

    fun remove() {
        frame?.dispose()
        manager.toolWindows.remove(id)
    }
}

class ToolWindowManager {
    internal val toolWindows = ConcurrentHashMap<String, ToolWindow>()

    fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

    /**
     * canCloseContent and anchor are ignored; the platform docks the window at the anchor's side.
     */
    fun registerToolWindow(id: String, canCloseContent: Boolean, anchor: ToolWindowAnchor, project: Project): ToolWindow =
        ToolWindow(id, this).also { toolWindows[id] = it }

    companion object {
        private val managers = ConcurrentHashMap<Project, ToolWindowManager>()

        @JvmStatic
        fun getInstance(project: Project): ToolWindowManager = managers.computeIfAbsent(project) { ToolWindowManager() }
    }
}

interface StatusBarWidget {
    fun ID(): String
}

interface StatusBarWidgetFactory {
    fun getId(): String

    fun getDisplayName(): String

    fun createWidget(project: Project): StatusBarWidget

    fun isEnabledByDefault(): Boolean
}
