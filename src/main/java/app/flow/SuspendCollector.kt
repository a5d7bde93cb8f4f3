package app.flow

import kotlinx.coroutines.flow.Flow

// Collects upstream into an adapter wrapping the listener.
suspend fun SuspendCollector(upstream: Flow<*>, listener: Listener) {
    // A new adapter is created on every call and never reused.
    upstream.collect(ListenerAdapter(2, listener))
}
