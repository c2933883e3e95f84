/*
 * Holds one result as an LSP4J range and severity, plus code, message and identifier strings.
 */
package dev.telnelor.plugin.models

import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.Range

data class RawSemgrepResult(
    val range: Range,
    val severity: DiagnosticSeverity,
    val code: String,
    val message: String,
    val custom_identifier: String)
