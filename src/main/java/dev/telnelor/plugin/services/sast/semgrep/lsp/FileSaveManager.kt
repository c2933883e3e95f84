package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

/**
 * Forwards file saves to the one server it was built with; other file events pass through
 * untouched.
 */
class FileSaveManager(private val semgrepLspServer: SemgrepLspServer) : BulkFileListener {

    override fun after(events: List<VFileEvent>) {
        events.filter { it.isFromSave }.forEach { triggerSaveEvent(it.path, semgrepLspServer) }
        super.after(events)
    }

}
