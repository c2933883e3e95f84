// Stand-in for the IntelliJ Platform (stubs/): message bus topics; a publish reaches the bus's subscribers and
// those of its child buses (the application's bus has the projects' buses as children).
package com.intellij.util.messages

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus(parent: MessageBus? = null) {
    internal val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
    private val children = CopyOnWriteArrayList<MessageBus>()

    init {
        parent?.children?.add(this)
    }

    fun connect() = MessageBusConnection(this)

    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L =
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance null
            for ((t, handler) in (listOf(this) + children).flatMap { it.subscribers }) {
                // A failing listener is logged and the others still get the event.
                if (t === topic) runCatching { method.invoke(handler, *(args ?: arrayOf())) }.onFailure { it.printStackTrace() }
            }
            null
        } as L
}

class MessageBusConnection(private val bus: MessageBus) {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
        bus.subscribers.add(topic to handler)
    }
}
