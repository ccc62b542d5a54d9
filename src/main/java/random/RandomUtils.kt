package random

/**
 * The range checks and bit helpers that AbstractRandom and JavaRandomBase call (as in kotlin.random,
 * where they are internal).
 */
object RandomUtils {
    fun checkIntRange(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

    fun checkLongRange(from: Long, until: Long) = require(until > from) { "Random range is empty: [$from, $until)." }

    // log2 of a power of two
    fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

    // the upper bitCount bits of value, as a number in [0, 2^bitCount); 0 for bitCount 0
    fun takeUpperBits(value: Int, bitCount: Int): Int = value.ushr(32 - bitCount) and (-bitCount).shr(31)
}
