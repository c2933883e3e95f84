// Stand-in for the IntelliJ Platform's JavaScript plugin (stubs/): the Node.js interpreter, found on PATH.
package com.intellij.javascript.nodejs.interpreter

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import java.io.File

class NodeJsInterpreter(val path: String)

class NodeJsInterpreterManager {
    val interpreter: NodeJsInterpreter?
        get() = System.getenv("PATH").split(File.pathSeparator).map { File(it, "node") }
            .firstOrNull { it.canExecute() }?.let { NodeJsInterpreter(it.path) }

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = NodeJsInterpreterManager()
    }
}

class NodeCommandLineConfigurator private constructor(private val interpreter: NodeJsInterpreter) {
    class Options

    fun configure(commandLine: GeneralCommandLine, options: Options) {
        commandLine.exePath = interpreter.path
    }

    companion object {
        @JvmStatic
        fun find(interpreter: NodeJsInterpreter) = NodeCommandLineConfigurator(interpreter)

        @JvmStatic
        fun defaultOptions(project: Project) = Options()
    }
}
