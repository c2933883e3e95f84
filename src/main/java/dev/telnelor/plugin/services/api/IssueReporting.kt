/*
 * Sends user reports of missed or wrongly flagged findings to the plugin API and returns the
 * parsed reply. Both methods follow the same path. They serialize the body with Gson, post it to a
 * fixed relative path through HttpClient, and read the reply body as a string. They parse that
 * string with parseJson and pass any error field to handleAPIError before returning. Every failure
 * is logged and becomes a null result.
 */
package dev.telnelor.plugin.services.api

import com.google.gson.Gson
import com.intellij.openapi.diagnostic.Logger
import dev.telnelor.plugin.models.api.FalseNegativeOrPositiveResponse
import dev.telnelor.plugin.models.api.FalseNegativePostBody
import dev.telnelor.plugin.models.api.FalsePositivePostBody

class IssueReporting {
    private val logger = Logger.getInstance(IssueReporting::class.java)

    suspend fun reportFalseNegative(
        data: FalseNegativePostBody
    ): FalseNegativeOrPositiveResponse? {
        try {
            val path = "api/ide-plugin/false-negative"

            val bodyJson = Gson().toJson(data)
            // Any exception from serialization or from the request itself lands in the outer catch
            // below.
            val response = HttpClient().post(path, bodyJson)

            try {
                val body = response.body?.string()
                val reportingResponse = body?.let {
                    parseJson<FalseNegativeOrPositiveResponse>(it)
                }
                // An error field in the reply raises the login notification and removes the stored
                // token, but the reply is still returned to the caller.
                reportingResponse?.error?.let { handleAPIError(it) }

                return reportingResponse
            } catch (ex: Exception) {
                logger.error("Error while reporting false negative", ex)
                return null
            }
        } catch (ex: Exception) {
            logger.error("Error while reporting false negative", ex)
            return null
        }
    }

    /**
     * Mirrors reportFalseNegative; only the path and the log text differ.
     */
    suspend fun reportFalsePositive(
        data: FalsePositivePostBody
    ): FalseNegativeOrPositiveResponse? {
        try {
            val path = "api/ide-plugin/false-positive"

            val bodyJson = Gson().toJson(data)
            val response = HttpClient().post(path, bodyJson)

            try {
                val body = response.body?.string()
                val reportingResponse = body?.let {
                    parseJson<FalseNegativeOrPositiveResponse>(it)
                }
                reportingResponse?.error?.let { handleAPIError(it) }

                return reportingResponse
            } catch (ex: Exception) {
                logger.error("Error while reporting false positive", ex)
                return null
            }
        } catch (ex: Exception) {
            logger.error("Error while reporting false positive", ex)
            return null
        }
    }
}
