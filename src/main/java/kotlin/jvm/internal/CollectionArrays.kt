package kotlin.jvm.internal

/**
 * Copies a collection into an array, following the iterator rather than the reported size, which
 * may change during the copy.
 */
object CollectionArrays {

    private val empty : Array<Any?> = emptyArray()

    @JvmStatic
    public fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Empty collections share one empty array
        if (size == 0) return empty

        val it = collection.iterator()
        // Collection was concurrently emptied during copying
        if (!it.hasNext()) return empty

        var j = 0
        var r = arrayOfNulls<Any>(size)
        while (true) {
            r[j++] = it.next()
            if (j >= r.size) {
                if (!it.hasNext()) return r
                // Grow by about half, capped just below Int.MAX_VALUE
                var cap = (j * 3 + 1) ushr 1
                if (cap <= j) {
                    if (j >= 2147483645) throw OutOfMemoryError()
                    cap = 2147483645
                }
                r = r.copyOf(cap)
            } else if (!it.hasNext()) {
                return r.copyOf(j)
            }
        }
    }

    @JvmStatic
    public fun <T> toArray(collection: Collection<*>, array: Array<T>): Array<T> {
        val size = collection.size
        if (size == 0) {
            // A null after the last copied element marks the end when the caller's array is
            // longer.
            if (array.isNotEmpty()) array[0] = null as T
            return array
        }

        // Race condition: if collection shrunk while copying then array may contain stale elements
        // Also if it grew then the array must be resized

        val it = collection.iterator()
        // However, if the collection was concurrently emptied during copying then some garbage may be left in a tail
        if (!it.hasNext()) {
            if (array.isNotEmpty()) array[0] = null as T
            return array
        }

        var r: Array<Any?> = when {
            // Allocate a new array of the same component type if the original array is too small
            size <= array.size -> array as Array<Any?>
            else -> java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        }

        var j = 0
        while (true) {
            r[j++] = it.next()
            if (j >= r.size) {
                if (!it.hasNext()) return r as Array<T>
                // Grow by about half, capped just below Int.MAX_VALUE
                var cap = (j * 3 + 1) ushr 1
                if (cap <= j) {
                    if (j >= 2147483645) throw OutOfMemoryError()
                    cap = 2147483645
                }
                r = r.copyOf(cap)
            } else if (!it.hasNext()) {
                // A new or grown array is trimmed to j. The caller's array instead gets a null
                // marker at index j.
                if (r !== array) return r.copyOf(j) as Array<T>
                array[j] = null as T
                return array
            }
        }
    }
}
