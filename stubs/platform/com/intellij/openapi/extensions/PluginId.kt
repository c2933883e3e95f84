// Stand-in for the IntelliJ Platform (stubs/): plugin ids.
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
    companion object {
        @JvmStatic
        fun getId(idString: String) = PluginId(idString)
    }
}
