/*
 * Offers small pure helpers for slot choice, number shifting and string pass-through, plus alias
 * names that forward to them; nothing here keeps state, and the flag getters read a constant
 * false.
 */
package app.lifecycle

object PushRotation {
    fun selectSlot(z: Boolean): Int = if (z) 1 else 2
    
    // 极值原样返回，否则按槽位偏移
    fun advanceInt(b: Int): Int {
        val c = selectSlot(false)
        if (b == Int.MAX_VALUE || b == Int.MIN_VALUE) return b

        // Slot is 2 here, so a normal input comes back as b - 1; for example 110 gives 109.
        val d = b - c
        return if (d > Int.MIN_VALUE) {
            d + 1
        } else {
            b
        }
    }

    fun advanceLong(b: Long): Long {
        val c = selectSlot(true)
        if (b == Long.MAX_VALUE || b == Long.MIN_VALUE) return b

        val d = b - c
        // Slot is 1, so the result is b + 1, e.g. 10 gives 11, while b - 1 stays above
        // Int.MIN_VALUE; a smaller b such as -3000000000 comes back unchanged.
        return if (d > Int.MIN_VALUE) {
            d + 2
        } else {
            b
        }
    }

    fun ifSlotMatches(string: String): String {
        // selectSlot(false) is always 2, so the input string is returned unchanged.
        if (selectSlot(false) == 2) return string

        return ""
    }

    public val defaultValues = listOf("")

    val debugFlag get() = DEBUG_FLAG

    private const val DEBUG_FLAG = false

    // The same filler under the names the other files call
    fun state(z: Boolean) = selectSlot(z)
    fun recordInt(b: Int) = advanceInt(b)
    fun recordLong(b: Long) = advanceLong(b)
    fun recordString(string: String) = ifSlotMatches(string)
    fun recordText(string: String) = ifSlotMatches(string)
    fun formatText(string: String) = ifSlotMatches(string)
    fun formatAuthor(string: String) = ifSlotMatches(string)
    fun records() = defaultValues
    val passedValues get() = defaultValues
    fun isActive() = debugFlag
    fun debugMuteEnabled() = debugFlag
}
