// Stand-in for the IntelliJ Platform (stubs/): modal dialogs (real Swing) and tool window panels.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Frame
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel

class ValidationInfo(val message: String)

abstract class DialogWrapper(val project: Project?) {
    /**
     * The dialog has no owner window; the platform parents it to the project's frame.
     */
    private val dialog = JDialog(null as Frame?, true)
    private val errorLabel = JLabel(" ")
    private var exitCode = CANCEL_EXIT_CODE

    var title: String
        get() = dialog.title
        set(value) {
            dialog.title = value
        }

    protected abstract fun createCenterPanel(): JComponent?

    protected open fun doValidate(): ValidationInfo? = null

    protected fun init() {
        val ok = JButton("OK")
        ok.addActionListener {
            val info = doValidate()
            if (info != null) setErrorText(info.message) else doOKAction()
        }
        val cancel = JButton("Cancel")
        cancel.addActionListener { close(CANCEL_EXIT_CODE) }
        val buttons = JPanel(FlowLayout(FlowLayout.TRAILING))
        buttons.add(ok)
        buttons.add(cancel)
        val south = JPanel(BorderLayout())
        south.add(errorLabel, BorderLayout.NORTH)
        south.add(buttons, BorderLayout.SOUTH)
        createCenterPanel()?.let { dialog.contentPane.add(it, BorderLayout.CENTER) }
        dialog.contentPane.add(south, BorderLayout.SOUTH)
        dialog.rootPane.defaultButton = ok
    }

    protected open fun doOKAction() = close(OK_EXIT_CODE)

    protected fun setErrorText(text: String?) {
        errorLabel.text = text ?: " "
        dialog.pack()
    }

    fun close(exitCode: Int) {
        this.exitCode = exitCode
        dialog.dispose()
    }

    fun showAndGet(): Boolean {
        dialog.pack()
        dialog.setLocationRelativeTo(null)
        dialog.isVisible = true
        return exitCode == OK_EXIT_CODE
    }

    companion object {
        const val OK_EXIT_CODE = 0
        const val CANCEL_EXIT_CODE = 1
    }
}

/**
 * vertical and borderless go unused here; the platform uses them for toolbar placement and the
 * border.
 */
open class SimpleToolWindowPanel(val vertical: Boolean, val borderless: Boolean) : JPanel(BorderLayout()) {
    fun setContent(content: JComponent) {
        add(content, BorderLayout.CENTER)
    }
}
