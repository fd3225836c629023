package app.collections

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * Serialized proxy of a built set: writes the tag, the element count and each element, and reads
 * them back into a new BackedSet that readResolve hands out already built. Tag 1 is the only one
 * known (a set).
 */
internal class SetSerializedForm(
    private var collection: Collection<*>,
    private var tag: Int,
) : Externalizable {

    // Used by deserialization only; readExternal fills both fields.
    constructor() : this(emptySet<Any?>(), 0)

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(tag)
        output.writeInt(collection.size)
        for (element in collection) {
            output.writeObject(element)
        }
    }

    override fun readExternal(input: ObjectInput) {
        tag = input.readByte().toInt()
        val size = input.readInt()
        if (size < 0) throw InvalidObjectException("Illegal size value: $size.")
        collection = when (tag) {
            TAG_SET -> {
                val set = BackedSet<Any?>(size)
                repeat(size) { set.add(input.readObject()) }
                set.build()
            }
            else -> throw InvalidObjectException("Unsupported collection type tag: $tag.")
        }
    }

    private fun readResolve(): Any = collection

    private companion object {
        private const val serialVersionUID: Long = 0L
        const val TAG_SET = 1
    }
}
