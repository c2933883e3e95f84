/*
 * Holds one static-analysis finding as an LSP range, a rule id and metadata, and can build one
 * from a raw Semgrep result.
 */
package dev.telnelor.plugin.models

import dev.telnelor.plugin.models.api.SastMetadata
import org.eclipse.lsp4j.Range

data class SastIssue(var range: Range, var ruleId: String, var metadata: SastMetadata) {
    companion object {
        /**
         * Keeps the raw range and uses its code as ruleId; the metadata gets the message with a
         * no-matching-repository note appended, four nulls and false.
         */
        fun fromRawSemgrepResult(semgrepResult: RawSemgrepResult): SastIssue {
            return SastIssue(
                    semgrepResult.range,
                    semgrepResult.code,
                    SastMetadata(
                            semgrepResult.message +
                                    " (No matching Telnelor repository found - noise suppression not possible)",
                            null,
                            null,
                            null,
                            null,
                            false
                    )
            )
        }
    }
}
