package dev.telnelor.plugin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFileManager

class FileModificationTracker : ProjectActivity {

    /**
     * Guards against subscribing the same listeners twice if execute runs again on this instance.
     */
    private var listenersActivated = false

    override suspend fun execute(project: Project) {
        if (!listenersActivated) {
            // The connection is on the application-wide bus, so these listeners are bound to the
            // project passed in.
            val messageBusConnection = ApplicationManager.getApplication().messageBus.connect()
            messageBusConnection.subscribe(VirtualFileManager.VFS_CHANGES, FileSaveManager(project))
            messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, FileOpenManager(project))
            listenersActivated = true
        }
    }
}
