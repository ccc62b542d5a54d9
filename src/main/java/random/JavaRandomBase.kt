/*
 * Adapts a subclass-supplied java.util.Random to AbstractRandom, reading javaRandom on every call;
 * nextBits trims one nextInt through RandomUtils.takeUpperBits.
 */
package random

import java.util.Random

abstract class JavaRandomBase(): AbstractRandom() {
    abstract val javaRandom: Random

    override fun nextBits(bitCount: Int): Int = RandomUtils.takeUpperBits(javaRandom.nextInt(), bitCount)
    override fun nextInt(): Int = javaRandom.nextInt()
    override fun nextLong(): Long = javaRandom.nextLong()
    override fun nextFloat(): Float = javaRandom.nextFloat()
    override fun nextIntBound(bound: Int): Int = javaRandom.nextInt(bound)
}
