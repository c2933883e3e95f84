// Stand-in for the IntelliJ Platform (stubs/): component size helpers.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.maximumHeight: Int
    get() = maximumSize.height
    set(value) {
        maximumSize = Dimension(maximumSize.width, value)
    }
