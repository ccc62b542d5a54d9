/*
 * Millisecond lengths of a second, minute, hour and day, exposed as static fields for Java
 * callers.
 */
package app.common

import java.util.concurrent.TimeUnit

object TimeConstants {

    @JvmField
    val ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1)

    @JvmField
    val ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1)

    // 时
    @JvmField
    val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)

    @JvmField
    val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
}
