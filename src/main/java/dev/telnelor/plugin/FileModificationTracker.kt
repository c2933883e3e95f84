package dev.telnelor.plugin

import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFileManager
import java.util.Collections
import java.util.WeakHashMap

class FileModificationTracker : ProjectActivity {

    /**
     * Guards against subscribing the same listeners twice if execute runs again for a project on
     * this shared instance; closed projects drop out of it.
     */
    private val listenersActivated: MutableSet<Project> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    override suspend fun execute(project: Project) {
        if (listenersActivated.add(project)) {
            // The connection is on the project's bus, so it ends with the project, and these
            // listeners are bound to the project passed in.
            val messageBusConnection = project.messageBus.connect()
            messageBusConnection.subscribe(VirtualFileManager.VFS_CHANGES, FileSaveManager(project))
            messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, FileOpenManager(project))
        }
    }
}
