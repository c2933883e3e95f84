// Stand-in for the IntelliJ Platform (stubs/): the open projects.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

object ProjectUtil {
    val projects = CopyOnWriteArrayList<Project>()

    @JvmStatic
    fun getOpenProjects(): Array<Project> = projects.toTypedArray()
}
