/*
 * Carries a Gson-mapped response: a list of secret issues plus optional failure-reason and error
 * strings.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so fields absent from the JSON stay as an empty list or null.
 */
data class SecretsIssueMetadataResponse(
	@SerializedName("issues")
	var issues: ArrayList<SecretIssue> = arrayListOf(),

	@SerializedName("fail_reason")
	var failReason: String? = null,

	@SerializedName("error")
	var error: String? = null
)
