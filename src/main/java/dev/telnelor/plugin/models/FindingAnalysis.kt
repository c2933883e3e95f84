/*
 * Wraps one analysis entry as a single code string, listed in ParsedSecret.
 */
package dev.telnelor.plugin.models

data class FindingAnalysis(
    val code: String
)
