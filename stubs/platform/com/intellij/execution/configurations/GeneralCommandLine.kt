// Stand-in for the IntelliJ Platform (stubs/): a command line that starts a process.
package com.intellij.execution.configurations

import java.nio.charset.Charset

class GeneralCommandLine {
    enum class ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    var exePath: String? = null
    val parametersList = mutableListOf<String>()
    var charset: Charset = Charsets.UTF_8
        private set
    private var parentEnvironmentType = ParentEnvironmentType.CONSOLE

    fun withParentEnvironmentType(type: ParentEnvironmentType) = apply { parentEnvironmentType = type }

    fun withCharset(charset: Charset) = apply { this.charset = charset }

    fun addParameter(parameter: String) {
        parametersList.add(parameter)
    }

    fun createProcess(): Process {
        val builder = ProcessBuilder(listOf(exePath!!) + parametersList).redirectError(ProcessBuilder.Redirect.INHERIT)
        if (parentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear()
        return builder.start()
    }
}
