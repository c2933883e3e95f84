/*
 * Tests connecting, disconnecting and a refused token against the loopback API; the token in the
 * IDE's credential store is shared state, so each test sets or removes it first.
 */
package dev.telnelor.plugin.actions

import dev.telnelor.plugin.TestHost
import dev.telnelor.plugin.TestHost.button
import dev.telnelor.plugin.TestHost.event
import dev.telnelor.plugin.TestHost.find
import dev.telnelor.plugin.services.api.Core
import dev.telnelor.plugin.services.api.Sast
import javax.swing.JLabel
import javax.swing.JPasswordField
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import dev.telnelor.plugin.services.authentication.ApiTokenManager

class ConnectionTest {
    @Test
    fun `Connect keeps only a token the API accepts, and HttpClient then sends it`() {
        ApiTokenManager.removeApiToken()
        val project = TestHost.openProject()
        // invokeLater, so this thread stays free to find the dialog while the action shows it on
        // the Swing thread.
        SwingUtilities.invokeLater { LoginAction().actionPerformed(event(project)) }
        val dialog = TestHost.showingDialog("Connect to Telnelor")

        // Fills the field, clicks OK and reads every label on the Swing thread, where the dialog
        // shows its error text.
        fun submit(token: String): String {
            var message = ""
            SwingUtilities.invokeAndWait {
                dialog.find<JPasswordField>().single().text = token
                dialog.button("OK").doClick()
                message = dialog.find<JLabel>().joinToString { it.text }
            }
            return message
        }

        assertTrue(submit("  ").contains("Enter your Telnelor personal access token."))
        // A refused token is not stored and keeps the dialog open.
        assertTrue(submit("not-a-token").contains("Telnelor did not accept this token."))
        assertNull(ApiTokenManager.apiToken)
        assertTrue(dialog.isShowing)

        submit(TestHost.TOKEN)
        TestHost.eventually("dialog closed") { !dialog.isShowing }
        assertEquals(TestHost.TOKEN, ApiTokenManager.apiToken)
        // The stored token goes with this request, and the API, which knows only TOKEN, answers.
        assertNotNull(runBlocking { Sast().getSastIssueMetadata("", TestHost.REPO, listOf()) })
    }

    @Test
    fun `Disconnect removes the token, so calls stop and the project start asks to connect`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        LogoutAction().actionPerformed(event(TestHost.openProject()))

        assertNull(ApiTokenManager.apiToken)
        // Without a token the call returns null.
        assertNull(runBlocking { Core().getSecretIssuesMetadata("", TestHost.REPO, listOf()) })
        TestHost.openProject()
        // Opening a project with no token adds a notice whose only action is LoginAction.
        val notice = TestHost.notices.last { it.content.startsWith("Not connected with Telnelor.") }
        assertTrue(notice.actions.single() is LoginAction)
    }

    @Test
    fun `a reply with an error removes the token and offers to connect again`() {
        // A token the API does not know; the error reply should also remove it and show a notice.
        ApiTokenManager.apiToken = "revoked-token"

        val response = runBlocking { Core().getSecretIssuesMetadata("", TestHost.REPO, listOf()) }

        assertEquals("Invalid or expired API token", response!!.error)
        assertEquals("Telnelor authentication failed. Invalid or expired API token", TestHost.notices.last().content)
        assertTrue(TestHost.notices.last().actions.single() is LoginAction)
        assertNull(ApiTokenManager.apiToken)
    }
}
