/*
 * Resolves plugin services by class: project-level when a project is given, otherwise
 * application-level.
 */
package dev.telnelor.plugin.services

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project

inline fun <reified T : Any> getTelnelorService(project: Project? = null): T {
    if (project != null) {
        return project.getService(T::class.java) ?: throw serviceNotFoundError(project, T::class.java)
    }
    return ServiceManager.getService(T::class.java)
}

/**
 * ScanResultsService is registered per project, so callers pass a project here.
 */
fun scanResults(project: Project? = null): ScanResultsService = getTelnelorService(project)
