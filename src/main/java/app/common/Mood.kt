package app.common

import com.valneren.truth.reading.daily.R
import com.valneren.verse.data.KinjResidentInfo
import util.JsonHelper

/**
 * The user's mood as Flutter names it (`key_resident_mood`), with its icon and label.
 */
enum class Mood(val iconRes: Int, val textRes: Int) {
    HAPPY(R.drawable.kinj_mood_happy, R.string.kinj_mood_happy),
    GRATEFUL(R.drawable.kinj_mood_grateful, R.string.kinj_mood_grateful),
    PEACEFUL(R.drawable.kinj_mood_peaceful, R.string.kinj_mood_peaceful),
    SAD(R.drawable.kinj_mood_sad, R.string.kinj_mood_sad),
    ANXIOUS(R.drawable.kinj_mood_anxious, R.string.kinj_mood_anxious);

    companion object {
        /** The mood Flutter last reported, as the resident notification cached it; HAPPY if none. */
        fun current(): Mood = runCatching {
            JsonHelper.parser().fromJson(SpStore.getString("resident_info"), KinjResidentInfo::class.java)?.curMood
        }.getOrNull() ?: HAPPY
    }
}
