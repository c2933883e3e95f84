/*
 * Shared helpers for the API clients: typed JSON parsing and the reaction to a server-reported
 * error.
 */
package dev.telnelor.plugin.services.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.telnelor.plugin.actions.LoginAction
import dev.telnelor.plugin.notifications.TelnelorNotifier
import dev.telnelor.plugin.services.authentication.ApiTokenManager

inline fun <reified T> parseJson(rawJson: String): T {
    // The anonymous TypeToken subclass keeps T's full generic type, which erasure would otherwise
    // lose.
    val type = object : TypeToken<T>() {}.type

    return Gson().fromJson(rawJson, type)
}

fun handleAPIError(error: String) {
    val loginAction = LoginAction();
    TelnelorNotifier.notifyWithAction(null, "Telnelor authentication failed. $error", loginAction)
    ApiTokenManager.removeApiToken()
}
