// Stand-in for the IntelliJ Platform (stubs/): the key of a stored credential.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String)
