// Stand-in for the IntelliJ Platform's JavaScript plugin (stubs/): the plugin's installed folder.
package com.intellij.lang.javascript.service

import java.io.File

object JSLanguageServiceUtil {
    /** The folder is the system property idea.plugin.dir; stubs/ holds the stand-in's files. */
    @JvmStatic
    fun getPluginDirectory(aClass: Class<*>, relativePath: String): File? =
        File(System.getProperty("idea.plugin.dir", "stubs"), relativePath).absoluteFile.takeIf { it.exists() }
}
