package app.flow

import a0.ListenerAdapter
import kotlinx.coroutines.flow.Flow
import I.Listener

// Collects upstream into an adapter wrapping the listener.
suspend fun SuspendCollector(upstream: Flow<*>, listener: Listener) {
    // A new adapter is created on every call and never reused.
    upstream.collect(ListenerAdapter(2, listener))
}
