/*
 * When a Semgrep server finishes initializing, this subscribes a FileSaveManager for each Semgrep
 * server of the project to VFS change events. Later saves then reach the servers as didSave
 * notifications.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.lsp.api.LspServerListener
import org.eclipse.lsp4j.InitializeResult

class SemgrepLspServerListener(val project: Project) : LspServerListener {

    override fun serverInitialized(params: InitializeResult) {
        super.serverInitialized(params)

        SemgrepLspServer.getInstances(project).forEach { server ->
            project.messageBus.connect().subscribe(VirtualFileManager.VFS_CHANGES, FileSaveManager(server))
        }
    }
}
