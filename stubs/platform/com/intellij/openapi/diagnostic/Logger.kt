// Stand-in for the IntelliJ Platform (stubs/): a logger writing to stderr.
package com.intellij.openapi.diagnostic

class Logger(private val name: String) {
    fun info(message: String) = System.err.println("INFO  [$name] $message")

    fun warn(message: String, t: Throwable? = null) = System.err.println("WARN  [$name] $message${t?.let { ": $it" } ?: ""}")

    fun error(message: String, t: Throwable? = null) = System.err.println("ERROR [$name] $message${t?.let { ": $it" } ?: ""}")

    companion object {
        @JvmStatic
        fun getInstance(cls: Class<*>) = Logger(cls.simpleName)
    }
}
