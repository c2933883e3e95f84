/*
 * Gson model for a report reply: a numeric success value and an error string, both nullable.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

data class FalseNegativeOrPositiveResponse(
	@SerializedName("success") var success: Int? = null,
	@SerializedName("error") var error: String? = null
	)
