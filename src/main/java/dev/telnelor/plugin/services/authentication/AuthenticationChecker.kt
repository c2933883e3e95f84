/*
 * Checks for a stored API token. When there is none, it shows a notification that carries a
 * LoginAction for connecting the account.
 */
package dev.telnelor.plugin.services.authentication

import com.intellij.openapi.project.Project
import dev.telnelor.plugin.actions.LoginAction
import dev.telnelor.plugin.notifications.TelnelorNotifier

class AuthenticationChecker(private val project: Project) {
    public fun showAuthenticationMessageIfNotAuthenticated() {
        val apiToken = ApiTokenManager.apiToken
        // Any non-null token, whatever its value, counts as connected and suppresses the
        // notification.
        if (apiToken != null) return

        val loginAction = LoginAction()
        TelnelorNotifier.notifyWithAction(
            project = project,
            content = "Not connected with Telnelor. Enter an Telnelor PAT to connect your Telnelor account.",
            action = loginAction
        )
    }
}
