package random

import java.io.Serializable

/**
 * Base class for pseudorandom number generators. Subclasses implement `nextBits`; every other
 * generator method is built on it and may be overridden with a more direct variant.
 */
abstract class AbstractRandom {

    /**
     * Generates a uniform random integer between `from` (inclusive) and `until` (exclusive).
     *
     * @param from lower endpoint of interval
     * @param until upper endpoint of interval
     * @return a uniform random integer greater than or equal to `from` and less than `until`.
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        RandomUtils.checkIntRange(from, until)
        val difference: Int = until - from
        // A difference of Int.MIN_VALUE means the size overflowed to exactly 2^31. For other
        // sizes, 31-bit draws are rejected when their block of `difference` values would pass
        // Int.MAX_VALUE. With difference 10, a draw whose block start plus 9 overflows goes
        // negative and is redrawn. A negative difference means the range holds more than 2^31
        // values, so a whole-Int draw lands inside it more than half the time.
        return if (difference > 0 || difference == Int.MIN_VALUE) {
            // The interval size fits in a positive Int or is exactly 2^31
            from + (if ((-difference and difference) == difference)
                nextBits(RandomUtils.fastLog2(difference))
            // The interval size is not a power of two - reject draws from the incomplete last block
            else generateSequence { nextInt() ushr 1 }
                .first { it - it % difference + (difference - 1) >= 0 } % difference)
        } else generateSequence { nextInt() }.first { entry -> from <= entry && entry < until }
    }

    /**
     * Same scheme as nextIntInRange using 63-bit draws. A non-positive difference means at least
     * 2^63 values, so a whole-Long draw is accepted at least half the time.
     */
    open fun nextLongInRange(from: Long, until: Long): Long {
        RandomUtils.checkLongRange(from, until)
        val difference: Long = until - from

        return if (difference > 0) {
            // The interval size fits in a positive Long
            from + (if ((-difference and difference) == difference) {
                // The interval size is a power of two
                val lowBits = difference.toInt()
                // A power of two sits entirely in one 32-bit half. Below 2^32 only low bits are
                // drawn. Exactly 2^32 takes one full Int, masked to unsigned. Larger sizes add
                // random high bits above a full unsigned low word, so 2^40 draws 8 high bits.
                val highBits = (difference ushr 32).toInt()
                when {
                    lowBits != 0 -> nextBits(RandomUtils.fastLog2(lowBits)).toLong() and 0xffffffff
                    highBits == 1 -> nextInt().toLong() and 0xffffffff
                    else -> (nextBits(RandomUtils.fastLog2(highBits)).toLong() shl 32) + (nextInt().toLong() and 0xffffffff)
                }
            }
            // The interval size is not a power of two
            // - reject draws from the incomplete last block
            else generateSequence { nextLong() ushr 1 }
                .first { it - it % difference + (difference - 1) >= 0 } % difference)
        } else generateSequence { nextLong() }.first { entry ->  from <= entry && entry < until }
    }

    /**
     * Generates an integer containing the given number of bits chosen pseudorandomly with uniform
     * probability. It is mandatory for implementations of `AbstractRandom` to override this
     * method.
     *
     * @param bitCount the number `E` with `0 <= E <= 32`.
     * @return a uniform pseudorandom integer in the interval `[0, 2^E)`.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Generates a pseudorandom float value that is uniformly distributed over the interval `[0, 1)`.
     *
     * @return a uniform pseudorandom number in the interval described above.
     */
    open fun nextFloat(): Float = nextBits(24) / (1 shl 24).toFloat()

    /**
     * Generates a pseudorandom integer that is uniformly distributed.
     * @return a uniform pseudorandom integer.
     */
    open fun nextInt(): Int = nextBits(32)

    /**
     * Generates a integer pseudorandom number uniformly within the interval `[0, bound)`.
     *
     * @param bound upper bound of interval (exclusive)
     * @return a pseudorandom number within `[0, bound)`.
     */
    open fun nextIntBound(bound: Int): Int = nextIntInRange(0, bound)

    /**
     * Generates a pseudorandom number that is uniformly distributed over all long integers.
     *
     * @return a uniform pseudorandom number.
     */
    open fun nextLong(): Long = (nextInt().toLong() shl 32) + nextInt()

    /**
     * Generates a long pseudorandom number uniformly within the interval `[0, bound)`.
     *
     * @param bound upper bound of interval (exclusive).
     * @return a pseudorandom number within `[0, bound)`.
     */
    open fun nextLongBound(bound: Long): Long = nextLongInRange(0, bound)

    /**
     * Delegates every call to the platform generator. It is serialized through a proxy that
     * resolves back to [DEFAULT] upon deserialization.
     */
    class DefaultRandom : AbstractRandom(), Serializable {
        object Serialized : Serializable {
            private fun readResolve(): Any = DEFAULT
        }

        // Written as the Serialized object, whose readResolve returns DEFAULT, so deserializing
        // never creates a second default instance.
        private fun writeReplace(): Any = Serialized
        override fun nextBits(bitCount: Int) = platform().nextBits(bitCount)
        override fun nextInt() = platform().nextInt()
        override fun nextIntBound(bound: Int) = platform().nextIntBound(bound)
        override fun nextIntInRange(from: Int, until: Int) = platform().nextIntInRange(from, until)
        override fun nextFloat(): Float = platform().nextFloat()
        override fun nextLong() = platform().nextLong()
        override fun nextLongBound(bound: Long) = platform().nextLongBound(bound)
        override fun nextLongInRange(from: Long, until: Long) = platform().nextLongInRange(from, until)
    }

    companion object Default {
        /**
         * The default instance, which delegates to the platform generator. When serialized it
         * deserializes back to this same instance.
         */
        val DEFAULT: AbstractRandom = DefaultRandom()
        @JvmStatic fun platform() = PLATFORM_RANDOM
        // the forms the notification styles call: AbstractRandom.nextIntBound(n), AbstractRandom.Default.nextInt(n)
        fun nextIntBound(bound: Int): Int = DEFAULT.nextIntBound(bound)
        fun nextInt(bound: Int): Int = DEFAULT.nextIntBound(bound)
        /**
         * Made once (one Random per thread); DefaultRandom looks it up on each call rather than
         * holding its own reference.
         */
        private val PLATFORM_RANDOM: AbstractRandom = ThreadLocalRandomHolder()
    }
}
