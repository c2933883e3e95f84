/*
 * Hosts a FalsePositiveView built from the reporter as the content of a tool window panel.
 */
package dev.telnelor.plugin.ui

import com.intellij.openapi.ui.SimpleToolWindowPanel
import dev.telnelor.plugin.services.issueReporting.FalsePositiveReporter

class FalsePositiveToolWindow(reporter: FalsePositiveReporter) : SimpleToolWindowPanel(true, false) {

    private val falsePositiveView = FalsePositiveView(reporter)

    init {
        setContent(falsePositiveView)
    }
}
