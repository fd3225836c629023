package app.collections

/**
 * Insertion-ordered hash map under construction, holding the keys that BackedSet views. Keys sit
 * in insertion order in keysArray; an open-addressing table (linear probing) points from hash
 * slots to those entries. Removed entries leave a hole and a tombstone slot until the next
 * compaction. build() freezes it: every mutation afterwards throws UnsupportedOperationException.
 */
internal class MapBuilder<K, V>(initialCapacity: Int) {

    constructor() : this(INITIAL_CAPACITY)

    // Keys by entry index, in insertion order; removed entries are cleared to null.
    private var keysArray: Array<Any?>

    // Hash slot of each entry index, or -1 once the entry is removed.
    private var presenceArray: IntArray

    // Entry index + 1 for each hash slot; 0 when the slot is empty, TOMBSTONE after a removal.
    private var hashArray: IntArray

    private var hashShift: Int

    // Entry indices used so far, removed ones included.
    private var length = 0

    // Bumped by every structural change so that iterators can detect concurrent modification.
    private var modCount = 0

    var size: Int = 0
        private set

    var isBuilt: Boolean = false
        private set

    init {
        require(initialCapacity >= 0) { "capacity must be non-negative." }
        keysArray = arrayOfNulls(initialCapacity)
        presenceArray = IntArray(initialCapacity)
        val hashSize = computeHashSize(initialCapacity)
        hashArray = IntArray(hashSize)
        hashShift = computeShift(hashSize)
    }

    fun isEmpty(): Boolean = size == 0

    fun containsKey(key: K): Boolean = findKey(key) >= 0

    /**
     * Adds the key and returns its entry index, or returns -(index + 1) of the existing entry when
     * the key is already present.
     */
    fun addKey(key: K): Int {
        checkIsMutable()
        val existing = findKey(key)
        if (existing >= 0) return -existing - 1
        ensureExtraCapacity(1)
        var slot = hash(key)
        while (hashArray[slot] > 0) slot = nextSlot(slot)
        val index = length++
        keysArray[index] = key
        presenceArray[index] = slot
        hashArray[slot] = index + 1
        size++
        modCount++
        return index
    }

    /**
     * Removes the key and returns the entry index it had, or -1 when the key is absent.
     */
    fun removeKey(key: K): Int {
        checkIsMutable()
        val index = findKey(key)
        if (index < 0) return -1
        removeEntryAt(index)
        return index
    }

    fun clear() {
        checkIsMutable()
        keysArray.fill(null, 0, length)
        presenceArray.fill(-1, 0, length)
        hashArray.fill(0)
        length = 0
        size = 0
        modCount++
    }

    /**
     * Freezes this map; later calls keep it frozen.
     */
    fun build(): MapBuilder<K, V> {
        isBuilt = true
        return this
    }

    fun checkIsMutable() {
        if (isBuilt) throw UnsupportedOperationException()
    }

    fun keysIterator(): MutableIterator<K> = KeysItr()

    private fun hash(key: Any?): Int = ((key?.hashCode() ?: 0) * MAGIC) ushr hashShift

    private fun nextSlot(slot: Int): Int = (slot + 1) and (hashArray.size - 1)

    private fun findKey(key: Any?): Int {
        var slot = hash(key)
        while (true) {
            val value = hashArray[slot]
            if (value == 0) return -1
            if (value > 0 && keysArray[value - 1] == key) return value - 1
            slot = nextSlot(slot)
        }
    }

    private fun removeEntryAt(index: Int) {
        keysArray[index] = null
        hashArray[presenceArray[index]] = TOMBSTONE
        presenceArray[index] = -1
        size--
        modCount++
    }

    private fun ensureExtraCapacity(n: Int) {
        if (length + n <= keysArray.size) return
        val needed = size + n
        if (needed < 0) throw OutOfMemoryError()
        val capacity = keysArray.size
        // Grows by half when the live keys do not fit; otherwise only squeezes out the holes.
        val newCapacity = if (needed > capacity) maxOf(needed, capacity + (capacity shr 1)) else capacity
        rebuild(newCapacity)
    }

    // Moves the live keys to the front of a new array of newCapacity and rehashes them, which
    // also drops every tombstone.
    private fun rebuild(newCapacity: Int) {
        val newKeys = arrayOfNulls<Any?>(newCapacity)
        var count = 0
        for (i in 0 until length) {
            if (presenceArray[i] >= 0) newKeys[count++] = keysArray[i]
        }
        keysArray = newKeys
        presenceArray = IntArray(newCapacity)
        length = count
        val hashSize = computeHashSize(newCapacity)
        hashArray = IntArray(hashSize)
        hashShift = computeShift(hashSize)
        for (i in 0 until length) {
            var slot = hash(keysArray[i])
            while (hashArray[slot] != 0) slot = nextSlot(slot)
            hashArray[slot] = i + 1
            presenceArray[i] = slot
        }
    }

    private inner class KeysItr : MutableIterator<K> {
        private var index = 0
        private var lastIndex = -1
        private var expectedModCount = modCount

        init {
            skipRemoved()
        }

        private fun skipRemoved() {
            while (index < length && presenceArray[index] < 0) index++
        }

        private fun checkForComodification() {
            if (modCount != expectedModCount) throw ConcurrentModificationException()
        }

        override fun hasNext(): Boolean = index < length

        override fun next(): K {
            checkForComodification()
            if (index >= length) throw NoSuchElementException()
            lastIndex = index++
            skipRemoved()
            @Suppress("UNCHECKED_CAST")
            return keysArray[lastIndex] as K
        }

        override fun remove() {
            checkForComodification()
            check(lastIndex != -1) { "Call next() before removing element from the iterator." }
            checkIsMutable()
            removeEntryAt(lastIndex)
            lastIndex = -1
            expectedModCount = modCount
        }
    }

    private companion object {
        const val INITIAL_CAPACITY = 8
        const val TOMBSTONE = -1

        // 2^32 divided by the golden ratio, for Fibonacci hashing.
        const val MAGIC = -1640531527

        // A power of two at least 1.5 times the capacity, so the table always keeps empty slots.
        fun computeHashSize(capacity: Int): Int =
            Integer.highestOneBit(maxOf(1, capacity) * 3).coerceAtLeast(4)

        fun computeShift(hashSize: Int): Int = Integer.numberOfLeadingZeros(hashSize) + 1
    }
}
