/*
 * Makes paths under the project base folder relative with forward slashes; other paths return
 * unchanged.
 */
package dev.telnelor.plugin.services.utils

import com.intellij.openapi.project.Project
import java.nio.file.Paths

fun cleanUpFilePath(project: Project, path: String): String {
    // Without a base path, every path matches and loses only a leading slash.
    val basePath = project.basePath ?: ""
    return if (path.startsWith(basePath)) {
        val cleanFilePath = path.removePrefix(basePath + "/")
        return cleanFilePath.replace(Paths.get("").fileSystem.separator, "/")
    } else {
        path
    }
}
