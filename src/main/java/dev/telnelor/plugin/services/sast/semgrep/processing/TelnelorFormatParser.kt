/*
 * Turns raw Semgrep results for one file into ParsedSemgrepResult values, one per diagnostic and
 * in input order. The list function maps each raw result through the single-result function, which
 * cleans the path with cleanUpFilePath, shifts line numbers and reads a code snippet through
 * getSnippet.
 */
package dev.telnelor.plugin.services.sast.semgrep.processing

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import dev.telnelor.plugin.models.ParsedSemgrepResult
import dev.telnelor.plugin.models.RawSemgrepResult
import dev.telnelor.plugin.services.utils.cleanUpFilePath

fun formatDiagnosticsToTelnelorFormat(
    path: String,
    virtualFile: VirtualFile,
    project: Project,
    diagnostics: List<RawSemgrepResult>
): List<ParsedSemgrepResult> {
    return diagnostics.map {
        formatDiagnosticToTelnelorFormat(path, it, virtualFile, project)
    }
}

fun formatDiagnosticToTelnelorFormat(
    path: String,
    rawResult: RawSemgrepResult,
    virtualFile: VirtualFile,
    project: Project
): ParsedSemgrepResult {
    return ParsedSemgrepResult(
        rawResult.code,
        cleanUpFilePath(project, path),
        rawResult.range.start.line + 1,
        rawResult.range.end.line + 1,
        rawResult.custom_identifier,
        getSnippet(virtualFile, rawResult)
    )
}

fun getSnippet(
    virtualFile: VirtualFile,
    diagnostic: RawSemgrepResult,
): String {
    // With no Document for the file, the snippet is an empty string.
    val document: Document = FileDocumentManager.getInstance().getDocument(virtualFile) ?: return ""
    val startOffset = document.getLineStartOffset(diagnostic.range.start.line)
    val endOffset = document.getLineEndOffset(diagnostic.range.end.line)
    // The snippet covers whole lines, from the start of the first line to the end of the last, not
    // the exact columns, and is trimmed.
    return document.getText(TextRange(startOffset, endOffset)).trim().takeIf { it.isNotEmpty() } ?: ""
}
