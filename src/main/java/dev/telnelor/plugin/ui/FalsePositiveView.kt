/*
 * Builds the form for reporting an issue Telnelor flagged wrongly: title, the issue's read-only
 * snippet, a reason box, a full-file checkbox and Cancel and Send buttons, stacked in one column
 * by a GroupLayout. One UIElements instance makes the reason area, the checkbox and the buttons,
 * so the button handlers read and reset the same widgets shown here. Send passes the reason text
 * and checkbox state to the reporter, and both buttons then remove the false-positive tool window.
 */
package dev.telnelor.plugin.ui

import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import dev.telnelor.plugin.services.issueReporting.FALSE_POSITIVE_TOOLWINDOW_ID
import dev.telnelor.plugin.services.issueReporting.FalsePositiveReporter
import java.awt.Component
import javax.swing.GroupLayout
import javax.swing.JPanel

class FalsePositiveView(val reporter: FalsePositiveReporter) : JPanel() {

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
        val title = ui.setUpTitle(" Report Incorrectly Detected Issue to Telnelor")
        val snippetArea = ui.setUpSnippet(reporter.issue.snippet)
        val reasonLabel = ui.setUpReasonTitle("Reason why Telnelor should not have detected this")
        val reasonArea = ui.setUpReasonTextArea()
        // Typed as Component and declared var so it can be swapped below; the swap only changes
        // the layout, and the UIElements checkbox stays unselected, so Send then reports false for
        // the full file.
        var checkBox: Component = ui.setUpFullFileCheckbox()
        val buttonPanel = setUpButtons(ui)

        // Gitleaks findings get an empty placeholder instead of the full-file checkbox
        if (reporter.issue.source == "gitleaks") {
            checkBox = JBLabel()
        }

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
            reporter.reportFalsePositiveToTelnelor(reasonText, sendFullFile)

            val toolWindow = ToolWindowManager.getInstance(reporter.project).getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID)
            toolWindow?.remove()
        }

        val cancelAction: () -> Unit = {
            val toolWindow = ToolWindowManager.getInstance(reporter.project).getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID)
            toolWindow?.remove()
        }

        return ui.setUpButtons(cancelAction, sendAction)
    }
}
