// Stand-in for the IntelliJ Platform (stubs/): open editors and the documents behind them.
package com.intellij.openapi.fileEditor

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.util.messages.Topic
import java.io.File
import java.util.concurrent.ConcurrentHashMap

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField
        val FILE_EDITOR_MANAGER = Topic("file editor manager", FileEditorManagerListener::class.java)
    }
}

class FileEditorManager private constructor(val project: Project) {
    private val editors = LinkedHashMap<VirtualFile, Editor>()
    var selectedEditor: Editor? = null
        private set

    val openFiles: List<VirtualFile> @Synchronized get() = editors.keys.toList()

    /** Host: opens (or selects) a file's editor, tells listeners and language servers, re-annotates. */
    fun openFile(file: VirtualFile): Editor {
        val opened: Boolean
        val editor = synchronized(this) {
            opened = file !in editors
            editors.getOrPut(file) { Editor(file, FileDocumentManager.getInstance().getDocument(file)!!) }
        }
        selectedEditor = editor
        if (opened) {
            project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
                .fileOpened(this, file)
            LspServerManager.getInstance(project).fileOpened(file)
        }
        DaemonCodeAnalyzer.getInstance(project).restart()
        return editor
    }

    companion object {
        private val managers = ConcurrentHashMap<Project, FileEditorManager>()

        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = managers.computeIfAbsent(project) { FileEditorManager(it) }
    }
}

class FileDocumentManager {
    fun getDocument(file: VirtualFile): Document? = documents[file.path] ?: File(file.path).takeIf { it.isFile }
        ?.let { documents.computeIfAbsent(file.path) { _ -> Document(it.readText()) } }

    /**
     * Compares the text with the file on disk, so a missing file counts as unsaved; the platform
     * tracks unsaved documents itself.
     */
    fun isDocumentUnsaved(document: Document) = documents.entries.any {
        it.value === document && File(it.key).let { f -> !f.exists() || f.readText() != document.text }
    }

    /** Host: the file was written on disk; reload its document and publish the save event. */
    fun fileSaved(file: VirtualFile) {
        documents[file.path]?.text = File(file.path).readText()
        ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
            .after(listOf(VFileEvent(file, true)))
    }

    companion object {
        private val documents = ConcurrentHashMap<String, Document>()

        @JvmStatic
        fun getInstance() = FileDocumentManager()
    }
}
