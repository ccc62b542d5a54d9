/*
 * Gives each thread its own lazily created Random, fetched on every javaRandom access.
 */
package random

import java.util.Random

class ThreadLocalRandomHolder() : JavaRandomBase() {
    val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
    override val javaRandom: Random get() = implStorage.get()
}
