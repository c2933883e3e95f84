/*
 * Builds the form for reporting an issue Telnelor missed: title, the reporter's read-only snippet,
 * a reason box, a full-file checkbox and Cancel and Send buttons, stacked in one column by a
 * GroupLayout. One UIElements instance makes the reason area, the checkbox and the buttons, so the
 * button handlers read and reset the same widgets shown here. Send passes the reason text and
 * checkbox state to the reporter, and both buttons then remove the false-negative tool window.
 */
package dev.telnelor.plugin.ui

import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.ui.JBUI
import dev.telnelor.plugin.actions.FALSE_NEGATIVE_TOOLWINDOW_ID
import dev.telnelor.plugin.services.issueReporting.FalseNegativeReporter
import javax.swing.GroupLayout
import javax.swing.JPanel

class FalseNegativeView(val reporter: FalseNegativeReporter) : JPanel() {

    init {
        setupUI()
    }

    private fun setupUI() {
        val layout = GroupLayout(this)
        setLayout(layout)

        layout.setAutoCreateGaps(true)
        layout.setAutoCreateContainerGaps(true)

        this.border = JBUI.Borders.empty(10, 20)

        val ui = UIElements()
        val title = ui.setUpTitle(" Report Undetected Issue to Telnelor")
        val snippetArea = ui.setUpSnippet(reporter.snippet)
        val reasonLabel = ui.setUpReasonTitle("Reason why Telnelor should have reported this")
        val reasonArea = ui.setUpReasonTextArea()
        val checkBox = ui.setUpFullFileCheckbox()
        val buttonPanel = setUpButtons(ui)

        // Horizontally every component starts at the leading edge of one column; vertically they
        // follow in this order, with extra gaps around the snippet and before the buttons.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(title)
                .addComponent(snippetArea)
                .addComponent(reasonLabel)
                .addComponent(reasonArea)
                .addComponent(checkBox)
                .addComponent(buttonPanel)
        )

        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(title)
                .addGap(20)
                .addComponent(snippetArea)
                .addGap(20)
                .addComponent(reasonLabel)
                .addComponent(reasonArea)
                .addComponent(checkBox)
                .addGap(10)
                .addComponent(buttonPanel)
        )
    }

    private fun setUpButtons(ui: UIElements): JPanel {
        // Reporting happens before the window is removed; if no tool window with that id is
        // registered, the removal is skipped.
        val sendAction: (String, Boolean) -> Unit = { reasonText, sendFullFile ->
            reporter.reportFalseNegativeToTelnelor(reasonText, sendFullFile)

            val toolWindow = ToolWindowManager.getInstance(reporter.project).getToolWindow(FALSE_NEGATIVE_TOOLWINDOW_ID)
            toolWindow?.remove()
        }

        val cancelAction: () -> Unit = {
            val toolWindow = ToolWindowManager.getInstance(reporter.project).getToolWindow(FALSE_NEGATIVE_TOOLWINDOW_ID)
            toolWindow?.remove()
        }

        return ui.setUpButtons(cancelAction, sendAction)
    }
}
