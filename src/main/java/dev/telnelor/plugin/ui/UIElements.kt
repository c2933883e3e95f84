/*
 * Builds the widgets shared by the two report forms and wires the buttons to the reason area and
 * checkbox held in its fields. Because setUpButtons' listeners read those fields at click time,
 * they see the same widgets that setUpReasonTextArea and setUpFullFileCheckbox handed out, so one
 * instance must serve a whole form. setUpFullFileCheckbox replaces the checkbox field, and the
 * buttons act on whichever checkbox was made last.
 */
package dev.telnelor.plugin.ui

import com.intellij.openapi.util.IconLoader
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.util.maximumHeight
import com.intellij.util.ui.JBUI
import java.awt.ComponentOrientation
import java.awt.Cursor
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.font.TextAttribute
import java.util.HashMap
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.border.Border

class UIElements {
    private val reasonTextArea: JBTextArea
    /**
     * Starts as an unlabelled checkbox so the field is set even if setUpFullFileCheckbox is never
     * called; it is var because that method replaces it.
     */
    private var checkBox: JBCheckBox

    init {
        this.reasonTextArea = JBTextArea()
        this.checkBox = JBCheckBox()
    }

    fun setUpTitle(title: String): JBLabel {
        val icon = IconLoader.getIcon("/META-INF/telnelorIcon.png", UIElements::class.java)
        val titleLabel = JBLabel(title, icon, SwingConstants.CENTER)
        // The size is raised to 22 first; the tracking below is then derived from the already
        // enlarged font.
        titleLabel.setFont(titleLabel.getFont().deriveFont(22f))

        val attributes: MutableMap<TextAttribute, Any?> = HashMap<TextAttribute, Any?>()
        attributes.put(TextAttribute.TRACKING, 0.03)
        titleLabel.setFont(titleLabel.getFont().deriveFont(attributes))

        return titleLabel
    }

    fun setUpSnippet(selectionString: String): JBTextArea {
        val codeArea = JBTextArea(selectionString)
        codeArea.setBackground(JBColor.PanelBackground.brighter())
        codeArea.setEditable(false)
        codeArea.setMargin(JBUI.insets(10))
        // Sizing must follow setMargin, since the height counts the insets that the margin adds.
        this.resizeTextAreaToFitContent(codeArea)

        return codeArea
    }

    private fun resizeTextAreaToFitContent(textArea: JBTextArea) {
        val metrics = textArea.getFontMetrics(textArea.getFont())
        // Height is line height times line count plus the top and bottom insets; for example, 5
        // lines at 17 px with 10 px margins gives 105 px. A preferred width of 0 leaves the width
        // to the layout.
        val height: Int = metrics.height * textArea.getLineCount() + textArea.insets.top + textArea.insets.bottom
        textArea.preferredSize = Dimension(0, height)
        // Capping the maximum at the preferred height keeps the layout from stretching the snippet
        // beyond its lines.
        textArea.maximumHeight = height
        textArea.revalidate()
    }

    fun setUpReasonTitle(title: String): JBLabel {
        val reasonLabel = JBLabel(title)
        reasonLabel.setFont(reasonLabel.getFont().deriveFont(Font.BOLD))

        return reasonLabel
    }

    fun setUpReasonTextArea(): JBTextArea {
        // A preferred height of 100 with a cap of 200 lets the layout grow the reason area to at
        // most twice its preferred height.
        this.reasonTextArea.preferredSize = Dimension(0, 100)
        this.reasonTextArea.maximumHeight = 200
        this.reasonTextArea.setBackground(JBColor.PanelBackground.brighter())
        this.reasonTextArea.setMargin(JBUI.insets(10))

        return this.reasonTextArea
    }

    fun setUpFullFileCheckbox(): JBCheckBox {
        this.checkBox = JBCheckBox("Send the full file to Telnelor for extra context")
        this.checkBox.setFocusPainted(false)

        return this.checkBox
    }

    fun setUpButtons(
        cancelButtonAction: () -> Unit,
        sendButtonAction: (String, Boolean) -> Unit
    ): JPanel {
        val buttonPanel = JPanel()
        buttonPanel.setLayout(FlowLayout(FlowLayout.TRAILING))

        buttonPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT)

        val cancelButton = JButton("Cancel")
        cancelButton.setOpaque(false)
        // One border instance serves both buttons; it keeps no per-component state.
        val roundedBorder: Border = RoundedBorder(36)
        cancelButton.setBorder(roundedBorder)
        cancelButton.setContentAreaFilled(false)
        cancelButton.setFocusPainted(false)
        cancelButton.setOpaque(false)
        cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
        cancelButton.addActionListener(ActionListener { e: ActionEvent? ->
            this.checkBox.setSelected(false)
            this.reasonTextArea.setText("")
            cancelButtonAction()
        })

        val sendButton = JButton("Send to Telnelor")
        sendButton.setBorder(roundedBorder)
        sendButton.setContentAreaFilled(false)
        sendButton.setFocusPainted(false)
        sendButton.setOpaque(false)
        sendButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
        sendButton.addActionListener(ActionListener { e: ActionEvent? ->
            sendButtonAction(this.reasonTextArea.getText(), this.checkBox.isSelected)
            this.checkBox.setSelected(false)
            this.reasonTextArea.setText("")
        })

        buttonPanel.add(cancelButton)
        buttonPanel.add(sendButton)

        return buttonPanel
    }
}
