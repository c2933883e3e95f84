/*
 * Runs the reporting flows end to end against the loopback API: a false positive from the quick
 * fix on a secret or a SAST finding, an undetected issue from an editor selection, and the status
 * bar popup's actions. Each test drives the Swing panel on the event thread, waits for background
 * work, then checks the report the API recorded, the last notice, the tool window's removal and
 * whether the finding is gone.
 */
package dev.telnelor.plugin.services.issueReporting

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.intellij.psi.PsiFile
import dev.telnelor.plugin.TestHost
import dev.telnelor.plugin.TestHost.annotations
import dev.telnelor.plugin.TestHost.button
import dev.telnelor.plugin.TestHost.file
import dev.telnelor.plugin.TestHost.find
import dev.telnelor.plugin.actions.FALSE_NEGATIVE_TOOLWINDOW_ID
import dev.telnelor.plugin.services.secrets.STRIPE_LIVE_KEY
import java.io.File
import java.nio.file.Paths
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import dev.telnelor.plugin.services.authentication.ApiTokenManager

class IssueReportingTest {
    /**
     * The !! fails when no tool window with that ID is registered, and single() expects exactly
     * one content.
     */
    private fun toolWindowPanel(project: Project, id: String): JComponent =
        ToolWindowManager.getInstance(project).getToolWindow(id)!!.contentManager.contents.single().component

    /**
     * The reason box is the only editable text area; the snippet areas are not editable.
     */
    private fun reasonArea(panel: JComponent) = panel.find<JTextArea>().single { it.isEditable }

    @Test
    fun `reporting a false positive sends it, and the re-scan drops the finding, while cancel sends nothing`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val project = TestHost.openProject(mapOf("payments.js" to "const stripe = \"$STRIPE_LIVE_KEY\";\n"))
        val vFile = file(project, "payments.js")
        val editor = FileEditorManager.getInstance(project).openFile(vFile)
        TestHost.app.waitForBackgroundTasks()
        // The one key line should give exactly one annotation with one quick fix.
        val fix = annotations(project, "payments.js").single().fixes.single()
        // Counting first lets drop(reportsBefore).single() prove that Cancel sent nothing and Send
        // sent one report.
        val reportsBefore = TestHost.api.falsePositives.size

        SwingUtilities.invokeAndWait { fix.invoke(project, editor, PsiFile(project, vFile)) }
        SwingUtilities.invokeAndWait { toolWindowPanel(project, FALSE_POSITIVE_TOOLWINDOW_ID).button("Cancel").doClick() }
        // Cancel removes the tool window rather than hiding it.
        assertNull(ToolWindowManager.getInstance(project).getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID))

        SwingUtilities.invokeAndWait { fix.invoke(project, editor, PsiFile(project, vFile)) }
        val panel = toolWindowPanel(project, FALSE_POSITIVE_TOOLWINDOW_ID)
        // The snippet shows the key redacted: its first four characters, then one star per
        // remaining character, so a 10-character key shows 4 characters and 6 stars.
        val snippet = panel.find<JTextArea>().single { it.text == "sk_l" + "*".repeat(STRIPE_LIVE_KEY.length - 4) }
        // The area's preferred height must not be below what its UI needs, so the snippet is not
        // clipped.
        assertTrue(snippet.preferredSize.height >= snippet.ui.getPreferredSize(snippet).height)
        // A secret report offers no full-file checkbox, and file_content goes out empty.
        assertEquals(listOf<Any>(), panel.find<JCheckBox>())
        SwingUtilities.invokeAndWait {
            reasonArea(panel).text = "A key of the test fixtures"
            panel.button("Send to Telnelor").doClick()
        }
        TestHost.app.waitForBackgroundTasks()

        // Sending clears the reason and closes the tool window.
        assertEquals("", reasonArea(panel).text)
        assertNull(ToolWindowManager.getInstance(project).getToolWindow(FALSE_POSITIVE_TOOLWINDOW_ID))
        val report = TestHost.api.falsePositives.drop(reportsBefore).single()
        assertEquals("A key of the test fixtures", report["reason"])
        // start_line is compared as 1L, so the recorded number must be a Long.
        assertEquals(listOf("stripe-access-token", "gitleaks", "payments.js", vFile.path, "", TestHost.REPO, 1L),
            listOf("rule_id", "source", "file", "full_file_path", "file_content", "repo_name", "start_line").map { report[it] })
        assertEquals("Reported the false positive to Telnelor.", TestHost.notices.last().content)
        // Polled because the rescan that drops the finding happens later.
        TestHost.eventually("finding dropped") { annotations(project, "payments.js").isEmpty() }
    }

    @Test
    fun `reporting a SAST false positive sends the full file when asked, and the server's re-scan drops it`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val code = "const data = eval(input);\n"
        val project = TestHost.openProject(mapOf("parse.js" to code))
        val vFile = file(project, "parse.js")
        val editor = FileEditorManager.getInstance(project).openFile(vFile)
        // SAST findings arrive later from the language server, so this polls instead of waiting
        // once.
        TestHost.eventually("SAST annotation") { annotations(project, "parse.js").isNotEmpty() }

        SwingUtilities.invokeAndWait { annotations(project, "parse.js").single().fixes.single().invoke(project, editor, PsiFile(project, vFile)) }
        val panel = toolWindowPanel(project, FALSE_POSITIVE_TOOLWINDOW_ID)
        SwingUtilities.invokeAndWait {
            // Ticking the box is what puts the whole file into file_content.
            panel.find<JCheckBox>().single().isSelected = true
            panel.button("Send to Telnelor").doClick()
        }
        TestHost.app.waitForBackgroundTasks()

        val report = TestHost.api.falsePositives.last()
        assertEquals(listOf("AIK_js-eval-injection", "sast", "eval(", code), listOf("rule_id", "source", "snippet", "file_content").map { report[it] })
        TestHost.eventually("finding dropped") { annotations(project, "parse.js").isEmpty() }
    }

    @Test
    fun `an undetected issue is reported from a selection, with the full file when asked`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val code = "const password = \"hunter2\";\n"
        val project = TestHost.openProject(mapOf("login.js" to code))
        val editor = FileEditorManager.getInstance(project).openFile(file(project, "login.js"))
        val actions = ActionManager.getInstance()
        val action = actions.getAction("Telnelor.ReportUndetectedIssue")!!

        // With no selection the action is not available, so tryToExecute returns false.
        assertFalse(actions.tryToExecute(action, DataContext(project, editor)))
        // Offsets 6 to 14 select password; 6 to 26 reach the closing quote, just before the
        // semicolon, and the panel shows that later text.
        editor.selectionModel.setSelection(6, 14)
        SwingUtilities.invokeAndWait { assertTrue(actions.tryToExecute(action, DataContext(project, editor))) }
        editor.selectionModel.setSelection(6, 26)
        SwingUtilities.invokeAndWait { assertTrue(actions.tryToExecute(action, DataContext(project, editor))) }
        val panel = toolWindowPanel(project, FALSE_NEGATIVE_TOOLWINDOW_ID)
        assertTrue(panel.find<JTextArea>().any { it.text == "password = \"hunter2\"" })
        val checkBox = panel.find<JCheckBox>().single()
        SwingUtilities.invokeAndWait {
            reasonArea(panel).text = "A hard-coded password"
            checkBox.isSelected = true
            panel.button("Send to Telnelor").doClick()
        }
        TestHost.app.waitForBackgroundTasks()

        // Sending also unticks the checkbox.
        assertFalse(checkBox.isSelected)
        assertEquals("", reasonArea(panel).text)
        val report = TestHost.api.falseNegatives.last()
        assertEquals(listOf("password = \"hunter2\"", "A hard-coded password", file(project, "login.js").path, code, TestHost.REPO),
            listOf("snippet", "reason", "full_file_path", "file_content", "repo_name").map { report[it] })
        assertEquals("Reported the undetected issue to Telnelor.", TestHost.notices.last().content)
    }

    @Test
    fun `the status bar popup lists connect, disconnect and refresh rules, and runs the chosen one`() {
        val project = TestHost.openProject()
        val factory = PluginManagerCore.plugin.extensions<StatusBarWidgetFactory>("statusBarWidgetFactory").single()
        val widget = factory.createWidget(project) as EditorBasedStatusBarPopup
        assertNotNull(widget.getWidgetState(null).icon)
        val popup = widget.createPopup(DataContext(project, null))!!
        // Index 1 is Disconnect and index 2 is Refresh, as the select calls below use them.
        assertEquals(listOf("Connect to Telnelor", "Disconnect from Telnelor", "Refresh Telnelor SAST Rules"), popup.actions.map { it.templateText })

        ApiTokenManager.apiToken = TestHost.TOKEN
        val rules = Paths.get(TestHost.configPath, "Telnelor", "semgrep_rules").toFile()
        // Deleted first, so finding eval.yaml afterwards proves the refresh downloaded it.
        rules.deleteRecursively()
        popup.select(2)
        TestHost.app.waitForBackgroundTasks()
        assertTrue(File(rules, "javascript/eval.yaml").isFile)

        popup.select(1)
        // Disconnecting takes effect at once; no wait for background work is needed.
        assertNull(ApiTokenManager.apiToken)
    }
}
