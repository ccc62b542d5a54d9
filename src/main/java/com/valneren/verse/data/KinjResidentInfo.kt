/*
 * Holds an immutable snapshot of the user's state: days since install, today's click flags, the
 * current mood and its text, and the amen count.
 */
package com.valneren.verse.data

import app.common.Mood

data class KinjResidentInfo(
    val installDay: Int,              // 安装天数
    val isTodayClickedDay: Boolean,   // 今日是否已点击
    val curMood: Mood?,               // 当前心情
    val curMoodText: String?,         // 输入的心情
    val amenCount: Int,               // 阿门数
    val isTodayClickedAmend: Boolean  // 今日是否已点击阿门
)
