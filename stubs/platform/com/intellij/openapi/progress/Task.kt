// Stand-in for the IntelliJ Platform (stubs/): background tasks on the application's pooled threads.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class ProgressIndicator

abstract class Task {
    abstract class Backgroundable(project: Project?, val title: String, canBeCancelled: Boolean) : Task() {
        abstract fun run(indicator: ProgressIndicator)

        fun queue() = ApplicationManager.getApplication().executeOnPooledThread { run(ProgressIndicator()) }
    }
}
