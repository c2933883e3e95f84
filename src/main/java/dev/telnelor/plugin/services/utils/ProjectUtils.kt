package dev.telnelor.plugin.services.utils

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

fun getProjectForFile(file: VirtualFile?): Project? {
    if (file == null) return null

    // The first open project whose base folder holds the file wins.
    return ProjectUtil.getOpenProjects().firstOrNull { project ->
        val basePath = project.basePath ?: ""
        file.path.startsWith("$basePath/")
    }
}
