/*
 * Adds a Telnelor widget to the status bar; clicking it opens a speed-searchable popup of
 * TelnelorActionGroup. The factory and the widget both return the id TelnelorStatusBarPopUp, and
 * the widget is on by default. The widget's state ignores the current file, so it looks the same
 * everywhere.
 */
package dev.telnelor.plugin.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup

class TelnelorStatusBarActions : StatusBarWidgetFactory {
    override fun getId(): String {
        return "TelnelorStatusBarPopUp"
    }

    override fun getDisplayName(): String {
        return "Telnelor"
    }

    override fun createWidget(project: Project): StatusBarWidget {
        return TelnelorStatusBarWidget(project)
    }

    override fun isEnabledByDefault(): Boolean {
        return true
    }

    class TelnelorStatusBarWidget(project: Project) : EditorBasedStatusBarPopup(project, false) {
        /**
         * Kept equal to the factory's getId so both sides name the same widget.
         */
        override fun ID(): String {
            return "TelnelorStatusBarPopUp"
        }

        override fun createInstance(project: Project): StatusBarWidget {
            return TelnelorStatusBarWidget(project)
        }

        /**
         * The final true makes the popup list disabled actions as well.
         */
        override fun createPopup(context: DataContext): ListPopup {
            return JBPopupFactory.getInstance()
                .createActionGroupPopup(
                    "Telnelor",
                    TelnelorActionGroup(),
                    context,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    true
                )
        }

        override fun getWidgetState(file: VirtualFile?): WidgetState {
            // Arguments are tooltip, text and whether clicking is enabled: the tooltip is
            // Telnelor, there is no text, and clicks open the popup. The logo icon stands in for
            // the missing text.
            val state = WidgetState("Telnelor", null, true)

            state.icon = IconLoader.getIcon("/META-INF/pluginLogo.svg", TelnelorStatusBarWidget::class.java)

            return state
        }
    }
}
