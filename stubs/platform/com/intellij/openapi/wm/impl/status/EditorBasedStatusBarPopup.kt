// Stand-in for the IntelliJ Platform (stubs/): a status bar widget that opens a popup.
package com.intellij.openapi.wm.impl.status

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidget
import javax.swing.Icon

abstract class EditorBasedStatusBarPopup(val project: Project, val isWriteableFileRequired: Boolean) : StatusBarWidget {
    class WidgetState(val toolTip: String?, val text: String?, val isActionEnabled: Boolean) {
        var icon: Icon? = null
    }

    abstract fun createInstance(project: Project): StatusBarWidget

    /**
     * Nothing here calls these two; the platform calls them on clicks and updates.
     */
    abstract fun createPopup(context: DataContext): ListPopup?

    abstract fun getWidgetState(file: VirtualFile?): WidgetState
}
