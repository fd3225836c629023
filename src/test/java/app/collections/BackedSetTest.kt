/*
 * Tests BackedSet. Before build it behaves as an ordinary mutable set that keeps insertion order.
 * After build, every mutator, iterator remove included, throws UnsupportedOperationException and
 * the contents stay. Serialization is refused until build, and a deserialized copy keeps its order
 * and stays frozen.
 */
package app.collections

import org.junit.Assert.*
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class BackedSetTest {
    /**
     * Serializes with Java object streams into a byte array, throwing if the set refuses
     * serialization.
     */
    private fun write(set: Any) = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(set) } }.toByteArray()

    @Test
    fun changesUntilBuiltThenEveryChangeThrows() {
        val set = BackedSet<Int>(0)
        assertTrue(set.add(1))
        assertFalse(set.add(1))
        assertTrue(set.addAll(0 until 100))
        // Removing the evens leaves the odds 1 to 99, so removing 2 finds nothing. Removing 1 then
        // leaves 3, 5 … 99, as drop(1) expects.
        assertTrue(set.removeAll((0 until 100 step 2).toList()))
        assertFalse(set.remove(2))
        assertTrue(set.remove(1))
        assertEquals((1 until 100 step 2).drop(1), set.toList())
        assertTrue(1 !in set && 5 in set)
        assertTrue(set.retainAll(listOf(5, 7)))
        assertEquals(setOf(5, 7), set)
        set.clear()
        assertTrue(set.isEmpty())
        set.add(9)
        // build returns the same instance, not a copy, and freezes it.
        assertSame(set, set.build())
        // Even changes that would do nothing, such as adding an empty list, are rejected once
        // built.
        listOf<() -> Any>({ set.add(1) }, { set.remove(9) }, { set.clear() }, { set.addAll(emptyList()) },
            { set.removeAll(emptyList()) }, { set.retainAll(emptyList()) }, { set.iterator().apply { next() }.remove() })
            .forEach { assertThrows(UnsupportedOperationException::class.java) { it() } }
        assertEquals(setOf(9), set)
    }

    @Test
    fun serializesOnlyOnceBuiltAndComesBackEqual() {
        val set = BackedSet<String>().apply { add("b"); add("a") }
        assertThrows(NotSerializableException::class.java) { write(set) }
        set.build()
        @Suppress("UNCHECKED_CAST")
        val back = ObjectInputStream(write(set).inputStream()).readObject() as MutableSet<String>
        assertEquals(set, back)
        assertEquals(listOf("b", "a"), back.toList())
        assertThrows(UnsupportedOperationException::class.java) { back.add("c") }
    }
}
