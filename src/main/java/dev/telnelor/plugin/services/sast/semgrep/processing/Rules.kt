package dev.telnelor.plugin.services.sast.semgrep.processing

/**
 * These are matched case-sensitively. The first two stay in cleaned ids, while the njsscan prefix
 * is stripped.
 */
const val TELNELOR_PREFIX = "AIK_"
const val USER_RULES_PREFIX = "CUSTOM-RULE-"
const val NJSSCAN_PREFIX = "rules.js.njsscan."

class Rules {

    /**
    Cleans up a rule id so that it is in the desired output format.
     */
    fun cleanUpSarifFileRuleIds(ruleId: String): String {
        var cleanedRuleId = ruleId
        if (TELNELOR_PREFIX.isNotEmpty() && cleanedRuleId.contains(TELNELOR_PREFIX))
            // Each step works on the previous step's result. Text before the prefix is dropped but
            // the prefix is kept, so "x.AIK_1" becomes "AIK_1".
            cleanedRuleId = cleanedRuleId.substring(cleanedRuleId.indexOf(TELNELOR_PREFIX, startIndex = 0, ignoreCase = false))
        if (USER_RULES_PREFIX.isNotEmpty() && cleanedRuleId.contains(USER_RULES_PREFIX))
            cleanedRuleId = cleanedRuleId.substring(cleanedRuleId.indexOf(USER_RULES_PREFIX, startIndex = 0, ignoreCase = false))
        if (NJSSCAN_PREFIX.isNotEmpty() && cleanedRuleId.contains(NJSSCAN_PREFIX))
            // Unlike the other two prefixes, this one is removed as well: "a.rules.js.njsscan.b"
            // becomes "b".
            cleanedRuleId = cleanedRuleId.substring(cleanedRuleId.indexOf(NJSSCAN_PREFIX, startIndex = 0, ignoreCase = false) + NJSSCAN_PREFIX.length)
        // Replaces an underscore, any single character and an underscore with a slash.
        cleanedRuleId = cleanedRuleId.replace(Regex("_._"), "/")
        return cleanedRuleId
    }
}
