/*
 * Tags raw secret findings: enhanceFindings maps each finding, keeping order and count, through
 * analyzeFinding, which picks an analyzer by rule ID and wraps the finding and its tags via
 * EnhancedFinding.fromRawFinding. Unknown or null rule IDs get an empty list.
 */
package dev.telnelor.plugin.services.secrets.analyzers

import dev.telnelor.plugin.models.EnhancedFinding
import dev.telnelor.plugin.models.FindingAnalysis
import dev.telnelor.plugin.models.RawSecret

class SecretsAnalyzer {

    fun enhanceFindings(findings: List<RawSecret>): List<EnhancedFinding>
    {
        return findings.map {
            return@map analyzeFinding(it)
        }
    }

    /**
     * The jwt and stripe branches return early while the others fall through to the final return,
     * but both paths build the same result with at most one tag.
     */
    private fun analyzeFinding(finding: RawSecret): EnhancedFinding {
        val ruleId = finding.ruleID
        var analysis = mutableListOf<FindingAnalysis>()

        if (ruleId != null) {
            when (ruleId) {
                "generic-api-key" -> {
                    val enhancedFindings = analyzeGenericApiKeySecret(finding)

                    if (enhancedFindings != null) {
                        analysis.add(enhancedFindings)
                    }
                }

                "jwt" -> {
                    val jwtAnalysis = analyzeJWTKey(finding)

                    if (jwtAnalysis != null) {
                        analysis.add(jwtAnalysis)
                    }

                    return EnhancedFinding.fromRawFinding(finding, analysis)
                }

                "stripe-access-token" -> {
                    // A null secret becomes an empty string, which holds no harmless prefix, so no
                    // tag is added.
                    val stripeAnalysis = analyzeStripeAccessTokenSecret(finding.secret ?: "")

                    if (stripeAnalysis != null) {
                        analysis.add(stripeAnalysis)
                    }

                    return EnhancedFinding.fromRawFinding(finding, analysis)
                }

                "hashicorp-tf-password" -> {
                    // Terraform passwords reuse the generic key heuristics, so newPassword is
                    // camel cased with one upper case letter and gets possible_variable.
                    val genericApiKeyAnalysis = analyzeGenericApiKeySecret(finding)

                    if (genericApiKeyAnalysis != null) {
                        analysis.add(genericApiKeyAnalysis)
                    }
                }
            }
        }

        return EnhancedFinding.fromRawFinding(finding, analysis)
    }
}
