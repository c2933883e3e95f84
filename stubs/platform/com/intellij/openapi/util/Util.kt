// Stand-in for the IntelliJ Platform (stubs/): text ranges and icons loaded from resources.
package com.intellij.openapi.util

import javax.swing.Icon
import javax.swing.ImageIcon

data class TextRange(val startOffset: Int, val endOffset: Int)

object IconLoader {
    /** SVG is not drawn by Swing, so an SVG resource gives an empty icon of the platform's size. */
    @JvmStatic
    fun getIcon(path: String, aClass: Class<*>): Icon {
        val url = aClass.getResource(path) ?: error("Icon resource $path not found")
        return if (path.endsWith(".svg")) ImageIcon(java.awt.image.BufferedImage(16, 16, 2)) else ImageIcon(url)
    }
}
