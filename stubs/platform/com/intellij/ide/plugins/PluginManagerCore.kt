// Stand-in for the IntelliJ Platform (stubs/): loads the plugin from META-INF/plugin.xml on the classpath.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class IdeaPluginDescriptor(private val root: Element) {
    private fun child(tag: String) = root.getElementsByTagName(tag).item(0)?.textContent?.trim()
    private val instances = HashMap<String, List<Any>>()

    val pluginId = PluginId.getId(child("id")!!)
    val name: String = child("name")!!
    val version: String? = child("version")

    /** The elements of an extension point, e.g. "postStartupActivity". */
    fun extensionElements(extensionName: String): List<Element> {
        val extensions = root.getElementsByTagName("extensions").item(0) as Element? ?: return listOf()
        val nodes = extensions.getElementsByTagName(extensionName)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    /** One instance per registered class, created once, as the platform keeps extensions. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> extensions(extensionName: String): List<T> = instances.getOrPut(extensionName) {
        extensionElements(extensionName).map {
            val className = it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") }
            Class.forName(className).getDeclaredConstructor().newInstance()
        }
    } as List<T>

    /** The actions element by id. */
    fun actionElements(): Map<String, Element> {
        val nodes = root.getElementsByTagName("action")
        return (0 until nodes.length).map { nodes.item(it) as Element }.associateBy { it.getAttribute("id") }
    }
}

object PluginManagerCore {
    val plugin: IdeaPluginDescriptor by lazy {
        val xml = PluginManagerCore::class.java.getResourceAsStream("/META-INF/plugin.xml")
            ?: error("META-INF/plugin.xml is not on the classpath")
        IdeaPluginDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).documentElement)
    }

    @JvmStatic
    fun getPlugin(id: PluginId): IdeaPluginDescriptor? = plugin.takeIf { it.pluginId == id }
}
