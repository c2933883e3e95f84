/*
 * Gson model for a token reply whose only field is access, which defaults to null.
 */
package dev.telnelor.plugin.models

import com.google.gson.annotations.SerializedName

data class TokenInfoResult(@SerializedName("access") var access: String? = null)
