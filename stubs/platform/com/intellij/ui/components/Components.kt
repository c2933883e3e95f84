// Stand-in for the IntelliJ Platform (stubs/): the JB Swing components.
package com.intellij.ui.components

import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JTextArea

class JBLabel(text: String = "", icon: Icon? = null, horizontalAlignment: Int = LEADING) : JLabel(text, icon, horizontalAlignment)

class JBTextArea(text: String = "") : JTextArea(text)

class JBCheckBox(text: String = "") : JCheckBox(text)
