// Stand-in for the IntelliJ Platform (stubs/): the application, its pooled threads and config path.
package com.intellij.openapi.application

import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities

class Application {
    val messageBus = MessageBus()
    private val pool = Executors.newCachedThreadPool()
    private val pending = AtomicInteger()

    /**
     * Returns nothing here; the platform returns a Future for the queued task.
     */
    fun executeOnPooledThread(action: Runnable) {
        pending.incrementAndGet()
        pool.execute {
            try {
                action.run()
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                pending.decrementAndGet()
            }
        }
    }

    /** Host: waits until no pooled work is left and the event queue is flushed. */
    fun waitForBackgroundTasks() {
        do {
            while (pending.get() > 0) Thread.sleep(20)
            if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeAndWait {}
        } while (pending.get() > 0)
    }

    /** Host: opens a project folder, restores its editors and runs the plugin's post-startup activities. */
    fun openProject(path: String, restoredFiles: List<String> = listOf()): Project {
        val project = Project(File(path).canonicalPath)
        ProjectUtil.projects.add(project)
        restoredFiles.forEach { FileEditorManager.getInstance(project).openFile(VirtualFile(File(it).canonicalPath)) }
        for (activity in PluginManagerCore.plugin.extensions<ProjectActivity>("postStartupActivity")) {
            runBlocking { activity.execute(project) }
        }
        return project
    }
}

object ApplicationManager {
    private val application = Application()

    @JvmStatic
    fun getApplication(): Application = application
}

class ApplicationNamesInfo {
    /**
     * A fixed name here; the platform gives the running IDE's full product name.
     */
    val fullProductName = "IntelliJ IDEA (stand-in)"

    companion object {
        @JvmStatic
        fun getInstance() = ApplicationNamesInfo()
    }
}

object PathManager {
    @JvmStatic
    fun getConfigPath(): String =
        System.getProperty("idea.config.path") ?: File(System.getProperty("user.home"), ".telnelor-host/config").path
}

interface WriteActionAware {
    fun startInWriteAction(): Boolean = true
}

val Dispatchers.EDT: CoroutineDispatcher
    get() = Dispatchers.Swing
