package app.flow

import a0.ListenerAdapter
import a3.d_2
import I.Listener

// Collects upstream into an adapter wrapping the listener.
suspend fun SuspendCollector(upstream: d_2, listener: Listener) {
    // A new adapter is created on every call and never reused.
    upstream.g(ListenerAdapter(2, listener))
}
