/*
 * Keeps a mutable set as the keys of a MapBuilder, forwarding size, lookup, iteration, add, remove
 * and clear straight to it. Bulk add, remove and retain first ask the backing to check that it is
 * still mutable, then fall back to AbstractMutableSet's per-element loops. build() freezes the
 * backing and hands back this same object as a read-only Set; Java serialization works only after
 * that step.
 */
package app.collections

import java.io.NotSerializableException
import java.io.Serializable

internal class BackedSet<E>(private val backing: MapBuilder<E, *>) : AbstractMutableSet<E>(), MutableSet<E>, Serializable {

    /**
     * Both secondary constructors start from a fresh MapBuilder with value type Nothing, since the
     * set only ever uses its keys.
     */
    constructor() : this(MapBuilder<E, Nothing>())

    constructor(initialCapacity: Int) : this(MapBuilder<E, Nothing>(initialCapacity))

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<E> = backing.keysIterator()

    override fun contains(element: E): Boolean = backing.containsKey(element)

    /**
     * Reports true only when addKey returns a non-negative value; remove below uses the same test
     * on removeKey.
     */
    override fun add(element: E): Boolean =
        backing.addKey(element) >= 0

    override fun remove(element: E): Boolean =
        backing.removeKey(element) >= 0

    override fun addAll(elements: Collection<E>): Boolean {
        // The check runs before the inherited loop, so it applies even when elements is empty and
        // no single add would be reached.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun clear(): Unit = backing.clear()

    /**
     * Returns this instance rather than a copy, so the caller's Set reads the same frozen backing.
     */
    fun build(): Set<E> {
        backing.build()
        return this
    }

    // Serialized through a proxy form (tag 1), only once the set has been built
    private fun writeReplace(): Any {
        if (backing.isBuilt) return SetSerializedForm(this, 1)
        throw NotSerializableException("The set cannot be serialized while it is being built.")
    }
}
