/*
 * A fun interface, so a Kotlin lambda converts to Listener, as the test does.
 */
package app.flow

// Takes each value that SuspendCollector collects.
fun interface Listener {
    fun onValue(value: Any?)
}
