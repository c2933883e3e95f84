@file:JvmName("FalseNegativeActionKt")

package dev.telnelor.plugin.actions

/**
 * Used both as the tool window id and as the action's title.
 */
const val FALSE_NEGATIVE_TOOLWINDOW_ID = "Report Undetected Issue to Telnelor"
