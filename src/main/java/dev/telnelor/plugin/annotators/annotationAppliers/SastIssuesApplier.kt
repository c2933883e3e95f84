/*
 * Turns the stored SAST findings for one file into editor annotations. For each issue, apply
 * converts the line and character Range to character offsets. It skips ignored issues and ranges
 * that fall outside the text. It then adds an annotation with a severity taken from the numeric
 * Telnelor score, an HTML tooltip, and a FalsePositiveQuickfix carrying the highlighted text.
 */
package dev.telnelor.plugin.annotators.annotationAppliers

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

import dev.telnelor.plugin.models.FalsePositiveReportIssue
import dev.telnelor.plugin.models.api.SastMetadata
import dev.telnelor.plugin.services.ScanResultsService
import dev.telnelor.plugin.services.issueReporting.FalsePositiveQuickfix

import org.eclipse.lsp4j.Range

class SastIssuesApplier(private val scanResults: ScanResultsService) {

    fun apply(
        psiFile: PsiFile,
        holder: AnnotationHolder
    ) {
        val latestScanResult = scanResults.getSastResultsForFile(psiFile) ?: return

        for (issue in latestScanResult) {
            val severity = parseSeverity(issue.metadata.telnelorSeverity)
            val title = issue.metadata.title ?: ""

            val textRange = getTextRange(psiFile, issue.range)

            // A null ignore flag counts as not ignored.
            if (shouldIgnoreIssue(issue.metadata.ignore) || !validateTextRange(textRange, psiFile)) {
                continue
            }

            val tooltip = buildTooltip(issue.metadata)
            val highlightedString = getTextFromRange(psiFile, textRange)
            val data = FalsePositiveReportIssue.fromSastIssue(
                issue,
                highlightedString
            )


            holder.newAnnotation(severity, title)
                .range(textRange)
                .tooltip(tooltip)
                .withFix(FalsePositiveQuickfix(data))
                .create()
        }
    }

    private fun getTextRange(psiFile: PsiFile, range: Range): TextRange {
        val startLine = range.start.line
        val startOffset =
            psiFile.text.lines().take(startLine).sumOf { it.length + 1 } + range.start.character

        val endLine = range.end.line
        val endColumn = range.end.character
        val endOffset = psiFile.text.lines().take(endLine).sumOf { it.length + 1 } + endColumn

        return TextRange(startOffset, endOffset)
    }

    private fun validateTextRange(textRange: TextRange, psiFile: PsiFile): Boolean {
        // The end may equal the text length because TextRange's end offset is exclusive.
        return textRange.endOffset <= psiFile.text.length && textRange.startOffset >= 0
    }

    private fun getTextFromRange(psiFile: PsiFile, textRange: TextRange): String {
        // The text comes from the file's document, while offsets were computed from the PSI text;
        // with no document, the quickfix gets an empty string.
        val document = FileDocumentManager.getInstance().getDocument(psiFile.virtualFile)
            ?: return ""
        return document.getText(textRange)
    }

    private fun parseSeverity(telnelorSeverity: Int?): HighlightSeverity {
        // For example, 95 maps to ERROR, 40 through 89 to WARNING, and anything below 40 or null
        // to WEAK_WARNING.
        return when {
            telnelorSeverity == null -> HighlightSeverity.WEAK_WARNING
            telnelorSeverity >= 90 -> HighlightSeverity.ERROR
            telnelorSeverity >= 40 -> HighlightSeverity.WARNING
            else -> HighlightSeverity.WEAK_WARNING
        }
    }

    private fun shouldIgnoreIssue(ignore: Boolean?): Boolean {
        return ignore ?: false
    }

    private fun buildTooltip(data: SastMetadata): String {
        // The title falls back to empty, the two sections are added only when non-null, and the
        // footer closes the html tag opened here.
        val baseTooltip = "<html><div>${data.title ?: ""}</div>"
        val description = """<h3 style="margin-bottom: 5px">TL;DR</h3><div>${data.description}</div>"""
        val remediation = """<h3 style="margin-bottom: 5px">How do I fix it?</h3><div>${data.remediation}</div>"""
        val footer = """<div style="margin-top: 12px"><i>Telnelor</i></div></html>"""

        val tooltip = StringBuilder(baseTooltip)

        if (data.description != null) {
            tooltip.append(description)
        }

        if (data.remediation != null) {
            tooltip.append(remediation)
        }

        tooltip.append(footer)

        return tooltip.toString()
    }
}
