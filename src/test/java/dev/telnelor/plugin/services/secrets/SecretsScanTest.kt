package dev.telnelor.plugin.services.secrets

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import dev.telnelor.plugin.TestHost
import dev.telnelor.plugin.TestHost.annotations
import dev.telnelor.plugin.TestHost.file
import dev.telnelor.plugin.services.issueReporting.FalsePositiveQuickfix
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import dev.telnelor.plugin.services.authentication.ApiTokenManager

const val STRIPE_LIVE_KEY = "sk_live_4eC39HqLyjWDarjtT1zdp7dc"
const val EXPIRED_JWT = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJzdWIiOiJ1c2VyLTEiLCJleHAiOjEwMDAwMDAwMDB9.c2lnbmF0dXJlLW5vdC1jaGVja2Vk"
const val API_KEY = "Zx9fQ2mLp8RtY7wKcV3b"
val SECRETS_FILE = """
    const stripe = "$STRIPE_LIVE_KEY";
    const session = "$EXPIRED_JWT";
    api_key = "$API_KEY"
    secret_name = "MY_SECRET_NAME_VALUE"
""".trimIndent() + "\n"

class SecretsScanTest {
    @Test
    fun `opening a file shows its secrets with the API's metadata, and saving it clean clears them`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val project = TestHost.openProject(mapOf("config.js" to SECRETS_FILE))
        val vFile = file(project, "config.js")

        FileEditorManager.getInstance(project).openFile(vFile)
        TestHost.app.waitForBackgroundTasks()

        val shown = annotations(project, "config.js")
        val text = File(vFile.path).readText()
        assertEquals(listOf(STRIPE_LIVE_KEY, API_KEY), shown.map { text.substring(it.range!!.startOffset, it.range!!.endOffset) })
        assertEquals(listOf(HighlightSeverity.ERROR, HighlightSeverity.WARNING), shown.map { it.severity })
        assertEquals("Stripe Access Token", shown[0].message)
        assertTrue(shown[0].tooltip!!.contains("Stripe Access Token"))
        assertTrue(shown.all { it.fixes.single() is FalsePositiveQuickfix })

        File(vFile.path).writeText("const stripe = process.env.STRIPE_KEY;\n")
        FileDocumentManager.getInstance().fileSaved(vFile)
        TestHost.app.waitForBackgroundTasks()

        assertEquals(listOf<Any>(), annotations(project, "config.js"))
    }

    @Test
    fun `project start scans the active file and shows parsed findings when no repository matches`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val project = TestHost.openProject(mapOf("keys.txt" to SECRETS_FILE), name = "unknown-repo", restored = listOf("keys.txt"))

        val shown = annotations(project, "keys.txt")
        assertEquals(4, shown.size)
        assertTrue(shown.all { it.message.endsWith("(No matching Telnelor repository found - noise suppression not possible)") })
        assertTrue(shown.all { it.severity == HighlightSeverity.WEAK_WARNING })
    }
}
