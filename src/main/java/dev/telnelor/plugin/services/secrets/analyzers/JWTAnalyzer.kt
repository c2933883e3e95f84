/*
 * Parses the secret as a signed JWT with the Nimbus library and tags it expired_jwt only when its
 * exp claim lies in the past; parse failures and tokens without exp give null.
 */
package dev.telnelor.plugin.services.secrets.analyzers

import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import dev.telnelor.plugin.models.FindingAnalysis
import dev.telnelor.plugin.models.RawSecret
import java.text.ParseException

fun analyzeJWTKey(finding: RawSecret): FindingAnalysis? {
    val payload: JWTClaimsSet?
    try {
        val signedJWT = SignedJWT.parse(finding.secret)

        payload = signedJWT.jwtClaimsSet
    } catch (e: ParseException) {
        e.printStackTrace()
        return null
    }

    val exp = payload?.expirationTime

    if (exp !== null) {
        val currentTime = System.currentTimeMillis() / 1000;

        // Both sides are truncated to whole seconds, so exp at 1500 ms checked at 1999 ms compares
        // 1 < 1 and is not yet expired.
        if (exp.time / 1000 < currentTime) {
            return FindingAnalysis("expired_jwt")
        }
    }

    return null
}
