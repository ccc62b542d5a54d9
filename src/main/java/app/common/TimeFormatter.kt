/*
 * Formats durations as hours:minutes:seconds and computes the milliseconds elapsed in the current
 * day in the default time zone.
 */
package app.common

import android.util.Log
import app.lifecycle.PushRotation
import java.util.TimeZone

object TimeFormatter {

    /**
     * 毫秒值转字符串 -> 时:分:秒
     */
    fun formatDuration(_millis: Long): String {
        val millis = _millis.coerceAtLeast(0)
        val hours = millis / TimeConstants.ONE_HOUR_MILLIS
        val minutes =
            millis % TimeConstants.ONE_HOUR_MILLIS / TimeConstants.ONE_MINUTE_MILLIS
        val seconds =
            millis % TimeConstants.ONE_HOUR_MILLIS % TimeConstants.ONE_MINUTE_MILLIS / TimeConstants.ONE_SECOND_MILLIS
        // For example, 3,725,000 ms gives 1 h, 2 min and 5 s, printed "01:02:05"; negative input
        // prints "00:00:00".
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    fun currentDayMillis(): Long {
        val millis = System.currentTimeMillis()
        return toDayMillis(millis)
    }

    /**
     *  按默认时区
     *  取对应时区当天已过的毫秒数
     */
    fun toDayMillis(_millis: Long) : Long{
        Log.d("TAG", "getCurMillisFromTargetDay: ${PushRotation.advanceInt(10)}")
        // Uses rawOffset, which excludes daylight-saving shifts.
        return (_millis + TimeZone.getDefault().rawOffset) % TimeConstants.ONE_DAY_MILLIS
    }
}
