/*
 * Keeps one API token in PasswordSafe under a fixed credential name; each read or write of
 * apiToken goes straight to the store, and removal writes null.
 */
package dev.telnelor.plugin.services.authentication

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe

/**
 * Keeps the Telnelor API token in the IDE's credential store.
 */
object ApiTokenManager {
    private val credentialAttributes = CredentialAttributes("Telnelor API token")

    var apiToken: String?
        get() = PasswordSafe.instance.getPassword(credentialAttributes)
        set(value) = PasswordSafe.instance.setPassword(credentialAttributes, value)

    fun removeApiToken() {
        apiToken = null
    }
}
