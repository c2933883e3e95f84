/*
 * Sends notifications titled "Telnelor" through the registered Telnelor notification group, either
 * at error or information level, or as an error carrying one attached action. Each call looks the
 * group up again and shows the notification for the given project.
 */
package dev.telnelor.plugin.notifications

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

object TelnelorNotifier {
    private fun getNotificationGroup(): NotificationGroup {
        // The "Telnelor" group must be registered; this result is used without a null check.
        return NotificationGroupManager.getInstance().getNotificationGroup("Telnelor")
    }

    /**
     * The content!! check throws NullPointerException on a null message before anything is shown.
     */
    fun notifyError(project: Project?, content: String?) {
        getNotificationGroup()
            .createNotification("Telnelor", content!!, NotificationType.ERROR)
            .notify(project)
    }

    fun notifyInfo(project: Project?, content: String?) {
        getNotificationGroup()
            .createNotification("Telnelor", content!!, NotificationType.INFORMATION)
            .notify(project)
    }

    /**
     * Always uses the ERROR type, so action notifications appear as errors.
     */
    fun notifyWithAction(project: Project?, content: String?, action: AnAction) {
        getNotificationGroup()
            .createNotification("Telnelor", content!!, NotificationType.ERROR)
            .addAction(action)
            .notify(project)
    }
}
