/*
 * Turns the stored secret-scan issues for a file into editor annotations. apply pulls the issues
 * from ScanResultsService, converts each issue's line and column positions into a character range
 * over the file text, and drops issues that are ignored or whose range falls outside the file.
 * Each remaining issue gets an HTML tooltip and a false-positive quick fix.
 */
package dev.telnelor.plugin.annotators.annotationAppliers

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

import dev.telnelor.plugin.models.FalsePositiveReportIssue
import dev.telnelor.plugin.models.api.SecretIssue
import dev.telnelor.plugin.services.ScanResultsService
import dev.telnelor.plugin.services.issueReporting.FalsePositiveQuickfix

class SecretApplier(private val scanResults: ScanResultsService) {
    fun apply(
        psiFile: PsiFile, holder: AnnotationHolder
    ) {
        // Nothing is annotated when the service holds no results for this file.
        val latestScanResult = scanResults.getSecretResultsForFile(psiFile) ?: return
        for (issue in latestScanResult) {
            val severity = parseSeverity(issue.metadata?.telnelorSeverity)
            val title: String = issue.description ?: ""
            val textRange = getTextRange(psiFile, issue)
            // An ignored issue, or a range ending past the file text or starting before zero, is
            // skipped rather than passed to the holder.
            if (shouldIgnoreIssue(issue.metadata?.ignore) || !validateTextRange(
                    textRange, psiFile
                )
            ) continue
            val tooltip: String = buildTooltip(
                title = title
            )
            val reportingIssue = FalsePositiveReportIssue.fromSecretIssue(issue)
            holder.newAnnotation(severity, title).range(textRange).tooltip(tooltip).withFix(
                FalsePositiveQuickfix(reportingIssue)
            ).create()

        }
    }

    private fun getTextRange(
        psiFile: PsiFile, issue: SecretIssue
    ): TextRange {
        // Sums each earlier line's length plus one newline character, then adds the start column
        // minus two. For example, lines "ab" and "cde" before startLine 3 with startColumn 5 give
        // 3 + 4 + 3 = 10.
        val startOffSet =
            psiFile.text.lines().take((issue.startLine ?: 0) - 1)
                .fold(0) { acc, line -> acc + (line.length + 1) } + ((issue.startColumn ?: 2) - 2)
        // A missing or non-positive end column extends the range to the end of the line
        val endColumn = (issue.endColumn ?: 1) - 1
        val endOffset =
            psiFile.text.lines().take(((issue.endLine ?: 0) - 1)).fold(0) { acc, line -> acc + (line.length + 1) } + (if (endColumn > 0) endColumn
                else psiFile.text.lines().getOrNull((issue.endLine ?: 0) - 1)?.length ?: 0)
        return TextRange(startOffSet, endOffset)
    }

    private fun validateTextRange(textRange: TextRange, psiFile: PsiFile): Boolean {
        return textRange.endOffset <= psiFile.text.length && textRange.startOffset >= 0
    }

    /**
     * Scores of 90 and above are errors, 40 to 89 are warnings, and lower or missing scores are
     * weak warnings; for example, 75 maps to WARNING.
     */
    private fun parseSeverity(telnelorSeverity: Int?): HighlightSeverity {
        return when {
            telnelorSeverity == null -> HighlightSeverity.WEAK_WARNING
            telnelorSeverity >= 90 -> HighlightSeverity.ERROR
            telnelorSeverity >= 40 -> HighlightSeverity.WARNING
            else -> HighlightSeverity.WEAK_WARNING
        }
    }

    /**
     * Only an explicit true ignores the issue, so a null value counts as not ignored.
     */
    private fun shouldIgnoreIssue(ignore: Boolean?): Boolean = ignore == true

    private fun buildTooltip(
        title: String
    ): String = "<html><div>$title</div><div style=\"margin-top: 12px\"><i>Telnelor</i></div></html>"

}
