package dev.telnelor.plugin.services.secrets.analyzers

import dev.telnelor.plugin.models.FindingAnalysis

val HARMLESS_STRIPE_KEYS = listOf(
    "sk_test",
    "pk_test",
    "pk_live"
)

fun analyzeStripeAccessTokenSecret(secret: String): FindingAnalysis? {


    // Test keys start with sk_test_{key} or pk_test_{key}, live publishable keys start with pk_live_{key}
    for (key in HARMLESS_STRIPE_KEYS) {
        // contains matches the prefix anywhere in the secret. "sk_live" is absent, so live secret
        // keys return null.
        if (secret.contains(key)) {
            return FindingAnalysis("harmless_stripe_key")
        }
    }

    return null
}
