/*
 * Hosts a FalseNegativeView built from the reporter as the content of a tool window panel.
 */
package dev.telnelor.plugin.ui

import com.intellij.openapi.ui.SimpleToolWindowPanel
import dev.telnelor.plugin.services.issueReporting.FalseNegativeReporter

class FalseNegativeToolWindow(reporter: FalseNegativeReporter) : SimpleToolWindowPanel(true, false) {

    private val falseNegativeView = FalseNegativeView(reporter)

    init {
        setContent(falseNegativeView)
    }
}
