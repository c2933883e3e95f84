/*
 * Holds test setup shared by the whole JVM: one temporary config folder and one API server on
 * loopback, wired in through system properties when the object is first used, plus helpers that
 * open projects, read annotations, build action events, search Swing component trees and poll for
 * a condition.
 */
package dev.telnelor.plugin

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.annotation.Annotation
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.stubs.TelnelorApiStub
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.JButton
import javax.swing.JDialog
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.fail

/**
 * Does the host's part for the tests: one API stand-in on loopback and project folders opened
 * through the platform stand-in, which loads the plugin from plugin.xml.
 */
object TestHost {
    const val TOKEN = "test-token"
    const val REPO = "known-repo"
    val configPath: String = Files.createTempDirectory("telnelor-config").toString()
    /**
     * Port 0 lets the system pick a free port, which start() returns for the URL; the server
     * accepts only TOKEN and only the REPO repository.
     */
    val api = TelnelorApiStub(0, setOf(TOKEN), setOf(REPO), Paths.get("stubs/semgrep_rules"))
    val app get() = ApplicationManager.getApplication()
    val notices: MutableList<Notification> get() = NotificationGroupManager.shown

    init {
        // Set in init, which runs on the first access to TestHost, so the properties hold before
        // any helper opens a project.
        System.setProperty("idea.config.path", configPath)
        System.setProperty("telnelor.api.url", "http://127.0.0.1:${api.start()}")
    }

    /** Writes [files] into a new folder named [name], then opens it as the IDE would. */
    fun openProject(files: Map<String, String> = mapOf(), name: String = REPO, restored: List<String> = listOf()): Project {
        // The folder itself is named name, by default the repository the API knows, inside a fresh
        // temporary folder.
        val dir = Files.createTempDirectory("telnelor-project").resolve(name).toFile()
        files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
        // Still needed when files is empty, since otherwise only the writes create folders.
        dir.mkdirs()
        val project = app.openProject(dir.path, restored.map { File(dir, it).path })
        app.waitForBackgroundTasks()
        return project
    }

    fun file(project: Project, path: String) = VirtualFile(File(project.basePath, path).path)

    fun annotations(project: Project, path: String): List<Annotation> =
        DaemonCodeAnalyzer.getInstance(project).getFileAnnotations(file(project, path).path)

    fun event(project: Project, editor: Editor? = null) = AnActionEvent(DataContext(project, editor), Presentation(null))

    /**
     * Depth-first, parents before their children, without the container itself.
     */
    fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: listOf()) }

    inline fun <reified T : Component> Container.find(): List<T> = all().filterIsInstance<T>()

    fun Container.button(text: String) = find<JButton>().first { it.text == text }

    fun showingDialog(title: String): JDialog {
        eventually("dialog $title") { Window.getWindows().any { it is JDialog && it.isShowing && it.title == title } }
        return Window.getWindows().first { it is JDialog && it.isShowing && it.title == title } as JDialog
    }

    fun eventually(what: String, condition: () -> Boolean) {
        // A condition still false after 30 seconds fails the test; it is checked every 50 ms.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail<Unit>("Timed out waiting for $what")
            Thread.sleep(50)
        }
    }
}
