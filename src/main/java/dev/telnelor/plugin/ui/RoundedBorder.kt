/*
 * Draws an antialiased rounded rectangle, 1.2 pixels wide, with the given corner radius around a
 * component, reserving scaled 5-pixel insets on each side.
 */
package dev.telnelor.plugin.ui

import com.intellij.util.ui.JBUI
import java.awt.BasicStroke
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.RenderingHints
import javax.swing.border.Border

class RoundedBorder(private val radius: Int) : Border {

    override fun getBorderInsets(c: Component?): Insets {
        return JBUI.insets(5) // Insets around the border
    }

    override fun isBorderOpaque(): Boolean {
        return true
    }

    override fun paintBorder(c: Component?, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
        val g2 = g as Graphics2D
        // The stroke and antialiasing hint are saved and restored so later painting with the same
        // Graphics is unaffected.
        val originalStroke = g2.stroke
        val originalRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING)

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.setStroke(BasicStroke(1.2f))
        // Width and height are cut by one so the right and bottom edges fall inside the painted
        // area.
        g2.drawRoundRect(x, y, width - 1, height - 1, radius, radius)
        g2.setStroke(originalStroke)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalRenderingHint)
    }
}
