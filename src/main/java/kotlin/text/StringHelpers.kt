/*
 * Static helpers for string comparison and blankness, choosing between exact and case-insensitive
 * java.lang.String methods by a flag.
 */
package kotlin.text

internal open class StringHelpers {
    public companion object {

        /**
         * Two nulls are equal; a null and a non-null string never are.
         */
        @JvmStatic
        public fun equalsIgnoringCase(
            str: String?,
            other: String?,
            ignoreCase: Boolean
        ): Boolean =
            if (str == null) other == null else (if (!ignoreCase) str == other else (str as java.lang.String).equalsIgnoreCase(other))

        @JvmStatic
        public fun regionMatches(
            str: String,
            thisOffset: Int,
            other: String,
            otherOffset: Int,
            length: Int,
            ignoreCase: Boolean
        ): Boolean = if (!ignoreCase) (str as java.lang.String).regionMatches(thisOffset, other, otherOffset, length) else (str as java.lang.String).regionMatches(
            ignoreCase, thisOffset, other, otherOffset, length)

        /**
         * True for an empty sequence or one made only of whitespace, so " \t\n" is blank and " a"
         * is not.
         */
        @JvmStatic
        public fun isBlank(str: CharSequence): Boolean = str.length == 0 || str.indices.all { str[it].isWhitespace() }
    }
}
