// Stand-in for the IntelliJ Platform (stubs/): an open project and its light services.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.util.messages.MessageBus
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class Project(val basePath: String?) {
    val name: String = File(basePath ?: "").name
    val messageBus = MessageBus(ApplicationManager.getApplication().messageBus)
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: Class<T>): T? {
        if (serviceClass.getAnnotation(Service::class.java) == null) return null
        // Uses only a no-argument constructor; the platform can pass the Project in.
        return services.computeIfAbsent(serviceClass) { it.getDeclaredConstructor().newInstance() } as T
    }
}
