/*
 * Holds one quiz question with its options and right answer. aCorrect is a random default that is
 * not derived from the answers. A wrong answer is chosen lazily and cached. Parcel writes and
 * reads the fields in the same fixed order.
 */
package com.valneren.verse.data

import android.os.Parcel
import android.os.Parcelable
import kotlin.random.Random

/**
 * Every parameter has a default, so Gson builds it through the no-argument constructor and
 * aCorrect gets its random default; parceling restores the stored value.
 */
data class KinjQuiz(
    val quizId: String = "",
    val quizTitle: String = "",
    val rightAnswer: String = "",
    val quizAnswer: List<String> = emptyList(),
    val aCorrect: Boolean = Random.nextFloat() > 0.5,
    private var errorAnswer: String? = null
) : Parcelable {

    /**
     * 错误答案（为空时从非正确选项中随机选取）
     */
    fun getErrorAnswer(): String {
        // For options [A, B, C] with right answer B, the first call caches A or C, and later calls
        // return that same option. If no option differs from the right answer, "" is stored, stays
        // blank, and is recomputed to "" on each call.
        if (errorAnswer.isNullOrBlank()) {
            errorAnswer = quizAnswer
                .filter { it != rightAnswer }
                .randomOrNull() ?: ""
        }
        return errorAnswer!!
    }

    // region Parcelable实现（用于序列化传递）
    override fun describeContents(): Int = 0

    /**
     * This order must match createFromParcel exactly. aCorrect travels as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(quizId)
        dest.writeString(quizTitle)
        dest.writeString(rightAnswer)
        dest.writeStringList(quizAnswer)
        dest.writeInt(if (aCorrect) 1 else 0)
        dest.writeString(errorAnswer)
    }

    companion object CREATOR : Parcelable.Creator<KinjQuiz> {
        override fun createFromParcel(parcel: Parcel): KinjQuiz {
            // The first three strings and the list are asserted non-null, while errorAnswer may
            // come back null.
            return KinjQuiz(
                quizId = parcel.readString()!!,
                quizTitle = parcel.readString()!!,
                rightAnswer = parcel.readString()!!,
                quizAnswer = parcel.createStringArrayList()!!,
                aCorrect = parcel.readInt() != 0,
                errorAnswer = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<KinjQuiz?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
