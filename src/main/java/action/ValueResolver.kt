package action

import zi.j_2

/**
 * Resolves a value in the context of the given property.
 */
interface ValueResolver<in T, out V> {
    fun resolve(value: T, property: j_2<*>): V
}
