/*
 * Checks TimeFormatter's time of day under the default zone and its duration text, and KinjQuiz's
 * wrong-answer pick and its round trip through a Parcel.
 */
package app.common

import android.os.Parcel
import com.valneren.verse.data.KinjQuiz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeAndQuizRulesTest {

    @Test
    fun timeOfDayFollowsTheDefaultZoneAndDurationsDoNotWrap() {
        val zone = TimeZone.getDefault()
        // The default zone is shared by the whole JVM, so it is restored in finally.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
            // 2024-01-01 23:30 UTC is 07:30 the next morning at UTC+8: inside a morning window.
            val utc2330 = 1704151800000L
            // 7 × 3,600,000 + 30 × 60,000 = 27,000,000 ms after local midnight.
            assertEquals(7 * 3_600_000L + 30 * 60_000L, TimeFormatter.toDayMillis(utc2330))
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals("01:02:03", TimeFormatter.formatDuration(3_723_000))
        // 90,000,000 ms is 25 hours and stays "25" instead of wrapping to "01".
        assertEquals("25:00:00", TimeFormatter.formatDuration(90_000_000))
        // A negative duration comes out as zero.
        assertEquals("00:00:00", TimeFormatter.formatDuration(-5))
    }

    @Test
    fun quizKeepsItsAnswersThroughAParcelAndNeverOffersTheRightOneAsWrong() {
        val quiz = KinjQuiz("q1", "Who built the ark?", "Noah", listOf("Noah", "Moses", "Abraham"), aCorrect = false)
        val wrong = quiz.getErrorAnswer()
        assertNotEquals("Noah", wrong)

        val parcel = Parcel.obtain()
        quiz.writeToParcel(parcel, 0)
        // The read position must go back to 0 before the written data can be read.
        parcel.setDataPosition(0)
        val back = KinjQuiz.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(quiz, back)
        // The wrong answer picked after the round trip must equal the one picked before it.
        assertEquals(wrong, back.getErrorAnswer())
    }
}
