// Stand-in for the IntelliJ Platform (stubs/): notification groups registered in plugin.xml; a notice prints one line.
package com.intellij.notification

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationType { INFORMATION, ERROR }

class Notification(val title: String, val content: String, val type: NotificationType) {
    val actions = mutableListOf<AnAction>()

    fun addAction(action: AnAction): Notification {
        actions.add(action)
        return this
    }

    /**
     * The project is ignored here; the platform uses it to choose which project window shows the
     * notice.
     */
    fun notify(project: Project?) {
        NotificationGroupManager.shown.add(this)
        println("NOTICE $type: $content" + actions.joinToString("") { " [${it.templateText}]" })
    }
}

class NotificationGroup(val id: String) {
    fun createNotification(title: String, content: String, type: NotificationType) = Notification(title, content, type)
}

class NotificationGroupManager {
    fun getNotificationGroup(groupId: String): NotificationGroup {
        val registered = PluginManagerCore.plugin.extensionElements("notificationGroup").any { it.getAttribute("id") == groupId }
        check(registered) { "Notification group $groupId is not registered" }
        return NotificationGroup(groupId)
    }

    companion object {
        /** Host: every notice shown, in order. */
        val shown = CopyOnWriteArrayList<Notification>()

        @JvmStatic
        fun getInstance() = NotificationGroupManager()
    }
}
