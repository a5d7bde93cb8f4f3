/*
 * A FlowCollector that forwards each emitted value, null included, straight to the listener, so
 * emit never suspends.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

// Hands each collected value to the listener; kind tells the adapters apart.
class ListenerAdapter(val kind: Int, private val listener: Listener) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        listener.onValue(value)
    }
}
