package dev.telnelor.plugin.services.sast.semgrep.processing

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RulesTest {
    @Test
    fun cleanUpSarifFileRuleIds() {
        val rules = Rules()
        assertEquals("AIK_sql_injection", rules.cleanUpSarifFileRuleIds("tmp.rules.AIK_sql_injection"))
        assertEquals("CUSTOM-RULE-my-rule", rules.cleanUpSarifFileRuleIds("tmp.rules.CUSTOM-RULE-my-rule"))
        assertEquals("xss.node_xss", rules.cleanUpSarifFileRuleIds("tmp.rules.js.njsscan.xss.node_xss"))
        assertEquals("java/spring", rules.cleanUpSarifFileRuleIds("java_._spring"))
        assertEquals("python.flask.debug-enabled", rules.cleanUpSarifFileRuleIds("python.flask.debug-enabled"))
    }
}
