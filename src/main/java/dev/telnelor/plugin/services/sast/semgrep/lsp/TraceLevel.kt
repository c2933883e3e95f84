/*
 * Three trace verbosity levels, declared in order from silent to most detailed.
 */
package dev.telnelor.plugin.services.sast.semgrep.lsp

enum class TraceLevel {
    OFF,
    MESSAGES,
    VERBOSE,
}
