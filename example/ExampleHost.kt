// Example host: does the IDE's part through the IntelliJ Platform stand-in (stubs/platform), which loads
// the plugin from META-INF/plugin.xml, then reads one command a line (see README.md).
package dev.telnelor.example

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.lang.annotation.Annotation
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.EditorBasedStatusBarPopup
import com.intellij.psi.PsiFile
import java.io.File
import java.lang.reflect.InvocationTargetException
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

/**
 * Needs the project folder as its only argument; after opening it and waiting for background work,
 * it runs one command per input line, and any exception from a command is printed instead of
 * ending the loop.
 */
fun main(args: Array<String>) {
    val app = ApplicationManager.getApplication()
    // Canonical form, so the prefix check in file() compares like with like; with no argument,
    // error() throws before anything is opened.
    val folder = File(args.firstOrNull() ?: error("usage: ExampleHost PROJECT_FOLDER")).canonicalFile
    val project = app.openProject(folder.path)
    app.waitForBackgroundTasks()
    val editors = FileEditorManager.getInstance(project)
    val widgets = PluginManagerCore.plugin.extensions<StatusBarWidgetFactory>("statusBarWidgetFactory")
        .map { it.createWidget(project) as EditorBasedStatusBarPopup }
    // Each widget is named by the tooltip of its current state, or by its ID when that tooltip is
    // null.
    println("Opened ${project.name}; status bar: " + widgets.joinToString { it.getWidgetState(null).toolTip ?: it.ID() })
    // Filled by each annotations command and read by fix N, which counts from 1; each pair keeps
    // its file so the fix opens the right editor.
    var listed = listOf<Pair<VirtualFile, Annotation>>()

    fun file(path: String): VirtualFile {
        val file = File(folder, path).takeIf { !File(path).isAbsolute } ?: File(path)
        // The separator in the prefix refuses the folder itself and siblings whose names start the
        // same: with folder /w/app, ../app2/x.js becomes /w/app2/x.js, which lacks /w/app/ and is
        // rejected.
        require(file.canonicalPath.startsWith(folder.path + File.separator)) { "$path is outside the project folder" }
        return VirtualFile(file.canonicalPath)
    }
    // invokeAndWait blocks until the action has run on the Swing thread, and wraps an exception it
    // throws in InvocationTargetException, which the catch block unwraps.
    fun onEdt(action: () -> Unit) = SwingUtilities.invokeAndWait(action)
    fun context() = DataContext(project, editors.selectedEditor)

    print("> ")
    for (line in generateSequence(::readLine)) {
        // A blank line splits into one empty word and matches the empty branch; a missing argument
        // makes words[n] throw IndexOutOfBoundsException.
        val words = line.trim().split(Regex("\\s+"))
        try {
            when (words[0]) {
                "open" -> editors.openFile(file(words[1]))
                "save" -> FileDocumentManager.getInstance().fileSaved(file(words[1]))
                "select" -> editors.openFile(file(words[1])).selectionModel.setSelection(words[2].toInt(), words[3].toInt())
                "action" -> {
                    val action = ActionManager.getInstance().getAction(words[1]) ?: error("No action ${words[1]}")
                    onEdt { if (!ActionManager.getInstance().tryToExecute(action, context())) println("${words[1]} is not available here") }
                }
                "widget" -> {
                    val popup = widgets.first().createPopup(context())!!
                    // The list counts from 1, so widget 2 selects index 1.
                    if (words.size == 1) popup.actions.forEachIndexed { i, it -> println("${i + 1}. ${it.templateText}") }
                    else words[1].toInt().let { n -> onEdt { popup.select(n - 1) } }
                }
                "annotations" -> {
                    val vFile = file(words[1])
                    listed = DaemonCodeAnalyzer.getInstance(project).getFileAnnotations(vFile.path).map { vFile to it }
                    listed.forEachIndexed { i, (_, a) -> println("${i + 1}. ${a.severity} ${a.range?.startOffset}-${a.range?.endOffset} ${a.message}") }
                    if (listed.isEmpty()) println("No annotations")
                }
                "fix" -> {
                    val (vFile, annotation) = listed.getOrNull(words[1].toInt() - 1) ?: error("No annotation ${words[1]}")
                    onEdt { annotation.fixes.first().invoke(project, editors.openFile(vFile), PsiFile(project, vFile)) }
                }
                "wait" -> {
                    app.waitForBackgroundTasks()
                    // The pause lets late work start; the second wait then covers background work
                    // begun after the first one returned.
                    Thread.sleep(1500)
                    app.waitForBackgroundTasks()
                }
                "quit" -> exitProcess(0)
                "" -> {}
                else -> println("Commands: open PATH, save PATH, select PATH FROM TO, action ID, widget [N], annotations PATH, fix N, wait, quit")
            }
        } catch (e: Exception) {
            val cause = (e as? InvocationTargetException)?.cause ?: e
            println(if (cause is IndexOutOfBoundsException || cause is NumberFormatException) "Bad or missing number: $line" else cause.message)
        }
        print("> ")
    }
    exitProcess(0)
}
