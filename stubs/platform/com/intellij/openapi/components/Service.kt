// Stand-in for the IntelliJ Platform (stubs/): light services.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

annotation class Service(vararg val value: Level) {
    enum class Level { PROJECT }
}

object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Builds any class on request; the platform serves only registered services.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getService(serviceClass: Class<T>): T =
        services.computeIfAbsent(serviceClass) { it.getDeclaredConstructor().newInstance() } as T
}

fun serviceNotFoundError(project: Project, serviceClass: Class<*>): Throwable =
    RuntimeException("Cannot find service ${serviceClass.name} in project ${project.name}")
