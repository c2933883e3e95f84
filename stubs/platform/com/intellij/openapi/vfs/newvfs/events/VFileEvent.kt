// Stand-in for the IntelliJ Platform (stubs/): a file system event, here a file's content change.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileEvent(val file: VirtualFile?, val isFromSave: Boolean) {
    val path: String get() = file?.path ?: ""
}
