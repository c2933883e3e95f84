// Stand-in for the IntelliJ Platform (stubs/): insets and borders (no HiDPI scaling).
package com.intellij.util.ui

import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
    @JvmStatic
    fun insets(all: Int) = Insets(all, all, all, all)

    object Borders {
        @JvmStatic
        fun empty(topAndBottom: Int, leftAndRight: Int): Border =
            BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight)
    }
}
