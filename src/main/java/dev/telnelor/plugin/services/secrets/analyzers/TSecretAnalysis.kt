/*
 * Holds the per-character tallies and whole-string flags that analyzeSecret fills and
 * analyzeGenericApiKeySecret reads.
 */
package dev.telnelor.plugin.services.secrets.analyzers

/**
 * specialCharacters takes every non-letter, so digits, underscores and hyphens land there,
 * duplicates included.
 */
data class TSecretAnalysis(
    val upperCaseLetters: MutableList<Char> = mutableListOf(),
    val lowerCaseLetters: MutableList<Char> = mutableListOf(),
    val specialCharacters: MutableList<Char> = mutableListOf(),
    var containsWhitespace: Boolean = false,
    var containsHyphens: Boolean = false,
    var containsUnderscores: Boolean = false,
    var isPossibleUuid: Boolean = false,
    var justSaysPassword: Boolean = false,
    var isCamelCasedString: Boolean = false,
    var isUpperCasedString: Boolean = false,
    var isEthereumAddress: Boolean = false,
)
