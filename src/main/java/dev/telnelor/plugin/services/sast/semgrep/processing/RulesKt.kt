@file:JvmName("RulesKt")

package dev.telnelor.plugin.services.sast.semgrep.processing

/**
 * These are matched case-sensitively. The first two stay in cleaned ids, while the njsscan prefix
 * is stripped.
 */
const val TELNELOR_PREFIX = "AIK_"
const val USER_RULES_PREFIX = "CUSTOM-RULE-"
const val NJSSCAN_PREFIX = "rules.js.njsscan."
