/*
 * Runs SuspendCollector over four values, null among them, and checks the listener receives each
 * once in emission order.
 */
package app.flow

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SuspendCollectorTest {
    @Test
    fun everyValueReachesTheListenerInOrder() {
        val seen = mutableListOf<Any?>()
        runBlocking { SuspendCollector(flowOf(3, "two", null, 1), Listener { seen.add(it) }) }
        assertEquals(listOf(3, "two", null, 1), seen)
    }
}
