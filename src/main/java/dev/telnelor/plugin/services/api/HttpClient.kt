/*
 * Sends authenticated HTTP requests to the backend API, joining a base address with a relative
 * path. verifyTokenGet uses a caller-supplied bearer token, while get and post go through
 * getBaseRequest, which reads the stored token and adds version and product headers. Each call
 * runs OkHttp's blocking execute on the IO dispatcher and returns the raw Response, so the caller
 * reads its body.
 */
package dev.telnelor.plugin.services.api

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.extensions.PluginId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import dev.telnelor.plugin.services.authentication.ApiTokenManager

class HttpClient {
    /**
     * The telnelor.api.url system property overrides the default base address.
     */
    private val telnelorApiUrl = System.getProperty("telnelor.api.url", "https://api.vendor.example")

    private val client = OkHttpClient()

    suspend fun verifyTokenGet(path: String, accessToken: String): Response {
        val request = Request.Builder()
            .url(getUrl(path))
            .header("Authorization", "Bearer $accessToken")
            .build()

        val call = client.newCall(request)
        // execute blocks its thread, so it is moved off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            call.execute()
        }
    }

    suspend fun get(path: String): Response {
        val request = getBaseRequest(path).build()

        val call = client.newCall(request)
        return withContext(Dispatchers.IO) {
            call.execute()
        }
    }

    suspend fun post(path: String, jsonBody: String): Response {
        val json = "application/json; charset=utf-8".toMediaTypeOrNull()

        val body = jsonBody.toRequestBody(json)

        val request = getBaseRequest(path)
            .post(body)
            .build()

        val call = client.newCall(request)
        return withContext(Dispatchers.IO) {
            call.execute()
        }
    }

    private fun getBaseRequest(path: String): Request.Builder {
        val pluginId = "dev.telnelor.telnelor-intellij-plugin"
        // If the plugin isn't found, the version header is sent empty.
        val pluginVersion = PluginManagerCore.getPlugin(PluginId.getId(pluginId))?.version ?: ""
        val accessToken = ApiTokenManager.apiToken

        // Throws before any request is built, so get and post fail without a stored token;
        // verifyTokenGet never reaches this check.
        if (accessToken == null) {
            throw Exception("No access token")
        }

        return Request.Builder()
            .url(getUrl(path))
            .header("Authorization", "Bearer $accessToken")
            .header("X-AIK-INTEGRATION-VERSION", pluginVersion)
            .header("X-AIK-INTEGRATION-CLIENT", ApplicationNamesInfo.getInstance().fullProductName)
    }

    private fun getUrl(path: String): String {
        // A slash is always inserted, so paths are given without a leading one, e.g. "api/x"
        // becomes "<base>/api/x".
        return "$telnelorApiUrl/$path"
    }
}
