/*
 * Gson maps the JSON keys issues, fail_reason and error onto these fields; absent keys keep the
 * empty list or null.
 */
package dev.telnelor.plugin.models.api

import com.google.gson.annotations.SerializedName

class SemgrepIssuesMetadataReponse {
    @SerializedName("issues")
    var issues: ArrayList<Issues> = ArrayList()

    @SerializedName("fail_reason")
    var failReason: String? = null

    @SerializedName("error")
    var error: String? = null
}
