// Stand-in for the IntelliJ Platform (stubs/): virtual files over the local file system.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic
import java.io.File

data class VirtualFile(val path: String) {
    val name: String get() = File(path).name

    fun exists() = File(path).exists()
}

class VirtualFileManager {
    /**
     * A missing file still gives a VirtualFile; the platform gives null.
     */
    fun findFileByUrl(url: String): VirtualFile? =
        if (url.startsWith("file://")) VirtualFile(File(url.removePrefix("file://")).path) else null

    companion object {
        @JvmField
        val VFS_CHANGES = Topic("VFS changes", BulkFileListener::class.java)

        @JvmStatic
        fun getInstance() = VirtualFileManager()
    }
}
