// Stand-in for the IntelliJ Platform (stubs/): the credential store, kept in memory for the session.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe {
    private val passwords = ConcurrentHashMap<String, String>()

    fun getPassword(attributes: CredentialAttributes): String? = passwords[attributes.serviceName]

    fun setPassword(attributes: CredentialAttributes, value: String?) {
        if (value == null) passwords.remove(attributes.serviceName) else passwords[attributes.serviceName] = value
    }

    companion object {
        @JvmStatic
        val instance = PasswordSafe()
    }
}
