/*
 * Tests the SAST path: findings the language server reports for opened JavaScript files, rule
 * downloads into the shared config folder followed by a rescan, SemgrepResultsProcessor keeping
 * only diagnostics the API returns metadata for, and ZipDownloader skipping entries that leave the
 * target folder. The last test points the API URL property at a local HttpServer for its own
 * replies and restores it afterwards.
 */
package dev.telnelor.plugin.services.sast

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile
import com.sun.net.httpserver.HttpServer
import dev.telnelor.plugin.TestHost
import dev.telnelor.plugin.TestHost.annotations
import dev.telnelor.plugin.TestHost.event
import dev.telnelor.plugin.TestHost.file
import dev.telnelor.plugin.actions.RefreshRulesAction
import dev.telnelor.plugin.services.issueReporting.FalsePositiveQuickfix
import dev.telnelor.plugin.services.sast.semgrep.lsp.SemgrepLspServer
import dev.telnelor.plugin.services.sast.semgrep.processing.SemgrepResultsProcessor
import dev.telnelor.plugin.services.sast.semgrep.rules.ZipDownloader
import dev.telnelor.plugin.services.scanResults
import com.intellij.psi.PsiFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import dev.telnelor.plugin.services.authentication.ApiTokenManager

class SastTest {
    /**
     * The same path SemgrepLspSettings builds: the IDE config folder, the plugin's name, then
     * semgrep_rules.
     */
    private val rulesFolder = Paths.get(TestHost.configPath, "Telnelor", "semgrep_rules").toFile()

    @Test
    fun `opening a JavaScript file shows the language server's findings, and saving it fixed clears them`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val code = "const data = eval(input);\nel.innerHTML = html;\n"
        // vendor.min.js matches the *.min.js exclude glob, so it should get no annotations.
        val project = TestHost.openProject(mapOf("src/app.js" to code, "lib/vendor.min.js" to "eval(a);\n"))
        val editors = FileEditorManager.getInstance(project)

        editors.openFile(file(project, "lib/vendor.min.js"))
        editors.openFile(file(project, "src/app.js"))
        TestHost.eventually("SAST annotations") { annotations(project, "src/app.js").size == 2 }

        val (eval, innerHtml) = annotations(project, "src/app.js")
        // Offsets index the file text, so the eval annotation covers eval and its opening
        // parenthesis.
        assertEquals("eval(", code.substring(eval.range!!.startOffset, eval.range!!.endOffset))
        assertEquals(HighlightSeverity.ERROR, eval.severity)
        assertEquals("Code injection through eval()", eval.message)
        assertTrue(eval.tooltip!!.contains("untrusted input becomes code injection") && eval.tooltip!!.contains("JSON.parse"))
        assertTrue(eval.fixes.single() is FalsePositiveQuickfix)
        assertEquals(HighlightSeverity.WARNING, innerHtml.severity)
        assertEquals(listOf<Any>(), annotations(project, "lib/vendor.min.js"))

        File(project.basePath, "src/app.js").writeText("const data = JSON.parse(input);\n")
        // The new text is written to disk first; fileSaved then leads to the scan that clears the
        // findings.
        FileDocumentManager.getInstance().fileSaved(file(project, "src/app.js"))
        TestHost.eventually("annotations cleared") { annotations(project, "src/app.js").isEmpty() }
    }

    @Test
    fun `refreshing the rules downloads them, and a running server scans again with them`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val project = TestHost.openProject(mapOf("notes.js" to "// TODO: remove\n"))
        // Deleted after the project opens, so the files checked next can only come from this
        // refresh.
        rulesFolder.deleteRecursively()
        val noticesBefore = TestHost.notices.size

        RefreshRulesAction().actionPerformed(event(project))
        TestHost.app.waitForBackgroundTasks()
        assertTrue(File(rulesFolder, "javascript/eval.yaml").isFile && File(rulesFolder, "rules/js/njsscan/crypto.yaml").isFile)
        // Only notices added since the count are searched, so older ones cannot satisfy the check.
        assertTrue(TestHost.notices.drop(noticesBefore).any { it.content == "Trial account - SAST scan is running with Javascript rules only." })

        FileEditorManager.getInstance(project).openFile(file(project, "notes.js"))
        // The second refresh needs a running server to rescan notes.js with the new rule.
        TestHost.eventually("server started") { SemgrepLspServer.getInstances(project).isNotEmpty() }
        val todoRule = File(rulesFolder, "local/todo.yaml")
        todoRule.parentFile.mkdirs()
        todoRule.writeText("rules:\n  - id: todo-marker\n    message: Left over TODO\n    severity: WARNING\n    pattern-regex: 'TODO'\n")
        try {
            RefreshRulesAction().actionPerformed(event(project))
            TestHost.eventually("finding of the new rule") { annotations(project, "notes.js").map { it.message } == listOf("local.todo-marker") }
        } finally {
            // Removed even on failure, so the extra rule does not reach later tests through the
            // shared config folder.
            todoRule.parentFile.deleteRecursively()
        }
    }

    @Test
    fun `only issues that the API returns metadata for are kept, and zip entries outside the rules folder are skipped`() {
        ApiTokenManager.apiToken = TestHost.TOKEN
        val project = TestHost.openProject(mapOf("c++/a.js" to "eval(a); eval(b);\n"))
        // One entry climbs out of the target with ../ and one stays inside.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("../escaped.yaml")); it.write("rules: []".toByteArray())
                it.putNextEntry(ZipEntry("kept/rule.yaml")); it.write("rules: []".toByteArray())
            }
        }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Paths ending in rules get the zip; any other request gets metadata for only the first
        // custom_identifier found in its body.
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith("rules")) zip else {
                val request = String(exchange.requestBody.readAllBytes())
                val first = Regex("\"custom_identifier\":\"(\\w+)\"").find(request)!!.groupValues[1]
                """{"issues":[{"custom_identifier":"$first","metadata":{"title":"First only"}}]}""".toByteArray()
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val apiUrl = System.getProperty("telnelor.api.url")
        // The shared API URL is saved and restored in finally, so later tests reach it again.
        System.setProperty("telnelor.api.url", "http://127.0.0.1:${server.address.port}")
        try {
            val range = { start: Int -> Range(Position(0, start), Position(0, start + 5)) }
            val diagnostics = listOf(0, 9).map { Diagnostic(range(it), "eval", DiagnosticSeverity.Error, "Semgrep", "javascript.AIK_js-eval-injection") }
            runBlocking { SemgrepResultsProcessor().processDiagnostics(Paths.get(project.basePath, "c++/a.js").toUri().toString(), diagnostics) }
            val stored = scanResults(project).getSastResultsForFile(PsiFile(project, file(project, "c++/a.js")))!!
            assertEquals(listOf("First only"), stored.map { it.metadata.title })
            // The kept issue is the diagnostic at character 0.
            assertEquals(0, stored.single().range.start.character)

            val outputDir = Files.createTempDirectory("rules").resolve("semgrep_rules")
            runBlocking { ZipDownloader(project).downloadAndExtract(outputDir) }
            assertTrue(Files.exists(outputDir.resolve("kept/rule.yaml")))
            // The escaped entry would land beside outputDir, in its parent folder, and must not
            // exist there.
            assertFalse(Files.exists(outputDir.resolveSibling("escaped.yaml")))
        } finally {
            System.setProperty("telnelor.api.url", apiUrl)
            server.stop(0)
        }
    }
}
