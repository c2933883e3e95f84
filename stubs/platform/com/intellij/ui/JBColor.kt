// Stand-in for the IntelliJ Platform (stubs/): theme colours.
package com.intellij.ui

import java.awt.Color

class JBColor(rgb: Int) : Color(rgb) {
    companion object {
        @JvmField
        val PanelBackground: Color = JBColor(0xE8E8E8)
    }
}
