/*
 * After a batch of file-system changes, picks out the events caused by saving and queues one
 * non-cancellable background task per saved file, each scanning it with its own SecretsScan.
 */
package dev.telnelor.plugin

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import dev.telnelor.plugin.services.secrets.SecretsScan
import kotlinx.coroutines.runBlocking

/**
 * Subscribes to file saving events.
 */
class FileSaveManager(private val project: Project) : BulkFileListener {

    private val logger = Logger.getInstance(FileSaveManager::class.java)

    override fun after(events: MutableList<out VFileEvent>) {
        val saveEvents = events.filter { it.isFromSave }
        for (event in saveEvents) {
            // Events with no file are skipped and queue no task.
            if (event.file == null) {
                continue
            }
            object : Task.Backgroundable(project, "Performing secrets scan", false) {
                override fun run(indicator: ProgressIndicator) {
                    // Blocks the worker thread until the suspend scan returns.
                    runBlocking {
                        val scan = SecretsScan()
                        scan.scanFile(event.file!!)
                    }
                }
            }.queue()
        }
        super.after(events)
    }
}
