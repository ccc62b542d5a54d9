/*
 * Maps a value plus the property it backs to a resolved result.
 */
package action

import kotlin.reflect.KProperty

interface ValueResolver<in T, out V> {
    fun resolve(value: T, property: KProperty<*>): V
}
