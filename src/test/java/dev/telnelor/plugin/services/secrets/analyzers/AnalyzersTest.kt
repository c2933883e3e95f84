package dev.telnelor.plugin.services.secrets.analyzers

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.MACSigner
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import dev.telnelor.plugin.models.FindingAnalysis
import dev.telnelor.plugin.models.RawSecret
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.util.Date

class AnalyzersTest {
    private fun generic(secret: String) = analyzeGenericApiKeySecret(RawSecret(secret = secret))?.code

    private fun jwt(exp: Long?): String {
        val claims = JWTClaimsSet.Builder().subject("x").apply { exp?.let { expirationTime(Date(it)) } }.build()
        return SignedJWT(JWSHeader(JWSAlgorithm.HS256), claims).apply { sign(MACSigner(ByteArray(32))) }.serialize()
    }

    @Test
    fun genericApiKeyBranches() {
        assertEquals("is_uuid", generic("123e4567-e89b-12d3-a456-426614174000"))
        assertEquals("plain_passwd", generic("Password"))
        assertEquals("looks_like_eth_addr", generic("0x52908400098527886E0F7030069857D2E4169EE7"))
        assertEquals("possible_variable", generic("api_key"))
        assertEquals("possible_variable", generic("api-key"))
        assertNull(generic("api_key-name"))
        assertNull(generic("ABCDEfgh1!"))
        assertNull(generic("ABCDEFGH"))
        assertEquals("possible_variable", generic("ABCDEfgh"))
        assertEquals("possible_variable", generic("apiKeyValue"))
        assertEquals("possible_variable", generic("Apikey"))
    }

    @Test
    fun jwtExpiry() {
        val now = System.currentTimeMillis()
        assertEquals("expired_jwt", analyzeJWTKey(RawSecret(secret = jwt(now - 60_000)))?.code)
        assertNull(analyzeJWTKey(RawSecret(secret = jwt(now + 3_600_000))))
        assertNull(analyzeJWTKey(RawSecret(secret = jwt(null))))
        assertNull(analyzeJWTKey(RawSecret(secret = "not-a-jwt")))
    }

    @Test
    fun stripeKeys() {
        for (key in listOf("sk_test_abc", "pk_test_abc", "pk_live_abc")) {
            assertEquals("harmless_stripe_key", analyzeStripeAccessTokenSecret(key)?.code, key)
        }
        assertNull(analyzeStripeAccessTokenSecret("sk_live_abc"))
    }

    @Test
    fun enhanceFindingsRoutesByRuleAndKeepsFields() {
        val raw = RawSecret(
            description = "desc", startLine = 1, endLine = 2, startColumn = 3, endColumn = 4,
            match = "m", secret = "api_key", file = "f", ruleID = "generic-api-key", fullLine = "full"
        )
        val result = SecretsAnalyzer().enhanceFindings(listOf(
            raw,
            RawSecret(ruleID = "jwt", secret = jwt(System.currentTimeMillis() - 60_000)),
            RawSecret(ruleID = "stripe-access-token", secret = "sk_test_abc"),
            RawSecret(ruleID = "hashicorp-tf-password", secret = "Password"),
            RawSecret(ruleID = "unknown", secret = "api_key"),
        ))
        assertEquals(
            listOf("possible_variable", "expired_jwt", "harmless_stripe_key", "plain_passwd", null),
            result.map { it.analysis!!.singleOrNull()?.code }
        )
        assertEquals(listOf<FindingAnalysis>(), result[4].analysis)
        with(result[0]) {
            assertEquals(listOf(1, 2, 3, 4), listOf(StartLine, EndLine, StartColumn, EndColumn))
            assertEquals(
                listOf("desc", "m", "api_key", "f", "generic-api-key", "full"),
                listOf(Description, Match, Secret, File, RuleID, FullLine)
            )
        }
    }
}
