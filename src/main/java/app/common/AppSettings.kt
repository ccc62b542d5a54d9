package app.common

import com.valneren.truth.reading.daily.R

class AppSettings private constructor() {

    /** The portrait drawable the plan pushes show. */
    val portrait: Int = R.drawable.kinj_push_portrait

    companion object {
        private val instance = AppSettings()
        fun getInstance() = instance
    }
}
