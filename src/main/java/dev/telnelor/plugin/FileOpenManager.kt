/*
 * Handles editor file-open events by queueing a non-cancellable background task for each opened
 * file, in which a new SecretsScan scans that file.
 */
package dev.telnelor.plugin

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.plugin.services.secrets.SecretsScan
import kotlinx.coroutines.runBlocking

/**
 * Subscribes to file open events to run secrets scans.
 */
class FileOpenManager(private val project: Project) : FileEditorManagerListener {
    override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
        object : Task.Backgroundable(project, "Performing secrets scan", false) {
            override fun run(indicator: ProgressIndicator) {
                // runBlocking lets the synchronous run method call the suspend scanFile, holding
                // the background thread until the scan ends.
                runBlocking {
                    val scan = SecretsScan()
                    scan.scanFile(file)
                }
            }
        }.queue()
    }
}
