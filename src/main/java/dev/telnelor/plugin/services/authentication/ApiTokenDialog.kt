package dev.telnelor.plugin.services.authentication

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import dev.telnelor.plugin.services.api.Core
import kotlinx.coroutines.runBlocking
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JPasswordField

/**
 * Asks for a personal access token; it is kept only when the Telnelor API accepts it.
 */
class ApiTokenDialog(project: Project) : DialogWrapper(project) {
    private val tokenField = JPasswordField(40)

    init {
        title = "Connect to Telnelor"
        init()
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout(0, 8))
        panel.add(JBLabel("Telnelor personal access token:"), BorderLayout.NORTH)
        panel.add(tokenField, BorderLayout.CENTER)
        return panel
    }

    override fun doValidate(): ValidationInfo? =
        if (String(tokenField.password).isBlank()) ValidationInfo("Enter your Telnelor personal access token.") else null

    override fun doOKAction() {
        val token = String(tokenField.password).trim()
        // A network failure counts as a refused token, so the dialog stays open.
        val tokenInfo = runBlocking { runCatching { Core().getTokenInfo(token) }.getOrNull() }
        if (tokenInfo == null) {
            setErrorText("Telnelor did not accept this token.")
            return
        }
        ApiTokenManager.apiToken = token
        super.doOKAction()
    }
}
