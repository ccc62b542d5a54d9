/*
 * Builds fixed PushContent templates from app string arrays, keeps push timing and rotation state
 * in SpStore, and picks a random quiz from a locale-specific JSON asset. The templates are
 * computed once, when the object is first accessed, through Utils.getApp(), so the application
 * must be available by then and the texts lists are not refreshed by later language changes. Each
 * persisted var loads its stored value at that same moment and writes through on every assignment.
 * Both quiz pickers read through readQuizList, whose failures reach callers as a null quiz.
 */
package app.lifecycle

import app.common.SpStore
import util.JsonHelper
import com.blankj.utilcode.util.ResourceUtils
import com.valneren.truth.reading.daily.R
import com.valneren.verse.data.KinjQuiz
import com.valneren.verse.pigeon.PigeonNotification
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LanguageUtils
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import kotlin.random.Random

object PushNotifier {

    /**
     * Day template; its texts come from the same day-amen array as morningPrayerPush, and the two
     * differ only in title.
     */
    val dayAmenPush = run {
        val dayAmenPushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_dayamen).asList()
        PushContent(
            R.string.kinj_new_txt_connect,
            R.string.kinj_pusht_txt_titleday,
            R.string.kinj_today_btn_amen,
            "flutter_assets/images/kinj_home_background1.jpg",
            texts = dayAmenPushText
        )
    }

    /**
     * Night counterpart of dayAmenPush; nightPrayerPush reuses this array, text, button and image,
     * changing only the title.
     */
    val nightAmenPush = run {
        val nightAmenPushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_nightamen).asList()
        PushContent(
            R.string.kinj_me_txt_talktogod,
            R.string.kinj_pusht_txt_titlenight,
            R.string.kinj_today_btn_amen,
            "flutter_assets/images/kinj_home_background2.jpg",
            texts = nightAmenPushText
        )
    }

    val morningPrayerPush = run {
        val morningPrayerPushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_dayamen).asList()
        PushContent(
            R.string.kinj_new_txt_connect,
            R.string.kinj_ios_txt_morningprayer,
            R.string.kinj_today_btn_amen,
            "flutter_assets/images/kinj_home_background1.jpg",
            texts = morningPrayerPushText
        )
    }

    val nightPrayerPush = run {
        val nightPrayerPushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_nightamen).asList()
        PushContent(
            R.string.kinj_me_txt_talktogod,
            R.string.kinj_ios_txt_nightprayer,
            R.string.kinj_today_btn_amen,
            "flutter_assets/images/kinj_home_background2.jpg",
            texts = nightPrayerPushText
        )
    }

    val studyPush = run {
        val studyPushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_study).asList()
        PushContent(
            R.string.kinj_push_txt_shortstudy,
            R.string.kinj_push_txt_titlestudy,
            R.string.kinj_push_btn_start,
            "flutter_assets/images/kinj_study_plan.jpg",
            texts = studyPushText
        )
    }

    /**
     * texts is the plan push array followed by the plan content array, in that order; with 3 and 5
     * entries, texts holds 8 and index 3 is the first content item.
     */
    val planPush = run {
        val planPushText = Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_plan).asList()
        val planContent = Utils.getApp().resources.getStringArray(R.array.kinj_push_plan).asList()
        PushContent(
            R.string.kinj_push_txt_shortplan,
            R.string.kinj_pusht_txt_titleplan,
            R.string.kinj_common_btn_start,
            "flutter_assets/images/kinj_home_background4.jpg",
            texts = planPushText.plus(planContent)
        )
    }

    /**
     * Same resources, button and image as planPush, with the unstarted labels appended after the
     * plan content, so only the length and tail of texts differ.
     */
    val unstartedPlanPush = run {
        val unPlanPushText = Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_plan).asList()
        val unPlanContent = Utils.getApp().resources.getStringArray(R.array.kinj_push_plan).asList()
        val unPlanLabels =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_plaln_unstart).asList()
        PushContent(
            R.string.kinj_push_txt_shortplan,
            R.string.kinj_pusht_txt_titleplan,
            R.string.kinj_common_btn_start,
            "flutter_assets/images/kinj_home_background4.jpg",
            texts = unPlanPushText.plus(unPlanContent).plus(unPlanLabels)
        )
    }

    val dailyVersePush = run {
        val dailyVersePushText =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_bibleword).asList()
        PushContent(
            R.string.kinj_push_txt_dailyverse,
            R.string.kinj_push_txt_dailyverse1,
            R.string.kinj_me_txt_pray,
            "flutter_assets/images/kinj_home_background1.jpg",
            texts = dailyVersePushText
        )
    }

    /**
     * Passes no texts, so texts stays null; like every template here it keeps the default launcher
     * icon.
     */
    val quizPush = run {
        PushContent(
            R.string.kinj_push_txt_shortplan,
            R.string.kinj_push_txt_quiz,
            R.string.kinj_common_btn_start,
            "flutter_assets/images/kinj_home_background4.jpg"
        )
    }

    /**
     * texts lists the day pray array first and the morning pray array after it.
     */
    val morningPrayPush = run {
        val morningPrayPushText = Utils.getApp().resources.getStringArray(R.array.kinj_push_daypray).asList()
        val morningPrayContent =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_morningpray).asList()
        PushContent(
            R.string.kinj_push_txt_shortmorningpray,
            R.string.kinj_push_txt_praytitle,
            R.string.kinj_pray_txt_happy,
            "flutter_assets/images/kinj_home_background4.jpg",
            texts = morningPrayPushText.plus(morningPrayContent)
        )
    }

    /**
     * Shares text and title with morningPrayPush but uses a different button and only the night
     * pray array as texts.
     */
    val nightPrayPush = run {
        val nightPrayContent =
            Utils.getApp().resources.getStringArray(R.array.kinj_push_txt_nightpray).asList()
        PushContent(
            R.string.kinj_push_txt_shortmorningpray,
            R.string.kinj_push_txt_praytitle,
            R.string.kinj_pray_txt_faith,
            "flutter_assets/images/kinj_home_background4.jpg",
            texts = nightPrayContent
        )
    }

    /**
     * 上次进行push的时间
     */
    fun getLastPushTime(type: PigeonNotification.PushType? = null): Long {
        // The key is suffixed with the type's name, or LAST when no type is given, so each type
        // and the untyped entry keep separate timestamps; a key never saved reads as 0.
        return SpStore.getLong(type?.run { "KEY_LAST_PUSH_TIME_$name" } ?: "KEY_LAST_PUSH_TIME_LAST", 0L)
    }

    /**
     * 保存push时间
     */
    fun saveLastPushTime(l: Long, type: PigeonNotification.PushType? = null) {
        // Writes under the same key scheme, so saving for a type leaves the LAST entry untouched
        // and vice versa.
        SpStore.putLong(type?.run { "KEY_LAST_PUSH_TIME_$name" } ?: "KEY_LAST_PUSH_TIME_LAST", l)
    }

    /**
     * 上次点击quiz push的时间
     */
    var lastQuizPushTime: Long = SpStore.getLong("KEY_LAST_CLICK_QUIZ_PUSH_TIME", 0L)
        set(value) {
            field = value
            // The field is set before persisting, so reads in this process return the new value
            // from memory without going back to SpStore.
            SpStore.putLong("KEY_LAST_CLICK_QUIZ_PUSH_TIME", value)
        }

    /**
     * 上次点击日常模块push中的今日按钮
     */
    var lastDayBtnTime: Long = SpStore.getLong("KEY_LAST_CLICK_RESIDENT_DAY_BTN_TIME", 0L)
        set(value) {
            field = value
            SpStore.putLong("KEY_LAST_CLICK_RESIDENT_DAY_BTN_TIME", value)
        }

    /**
     * 上次点击日常模块push中的Amen按钮
     */
    var lastAmenBtnTime: Long = SpStore.getLong("KEY_LAST_CLICK_RESIDENT_AMEN_BTN_TIME", 0L)
        set(value) {
            field = value
            SpStore.putLong("KEY_LAST_CLICK_RESIDENT_AMEN_BTN_TIME", value)
        }

    /**
     * 上次给出的quiz类型
     */
    var lastQuizType: Long = SpStore.getLong("KEY_LAST_QUIZ_TYPE", 0L)
        set(value) {
            field = value
            SpStore.putLong("KEY_LAST_QUIZ_TYPE", value)
        }

    /**
     * 上次给出的计划内容类型
     */
    var lastPlanType: Long = SpStore.getLong("KEY_LAST_PLAN_TYPE", 0L)
        set(value) {
            field = value
            SpStore.putLong("KEY_LAST_PLAN_TYPE", value)
        }

    /**
     * 上次给出的头像的index
     */
    var lastPortraitIndex: Long = SpStore.getLong("KEY_LAST_PORTRAIT_INDEX", 0L)
        set(value) {
            field = value
            SpStore.putLong("KEY_LAST_PORTRAIT_INDEX", value)
        }

    /**
     * Reads the asset to a string and parses it with the shared parser as a list of KinjQuiz; any
     * exception during reading or parsing is printed and returned as null, not as an empty list.
     */
    fun readQuizList(path: String): List<KinjQuiz>? {
        try {
            return JsonHelper.parser().fromJson<List<KinjQuiz>>(
                ResourceUtils.readAssets2String(
                    path
                ), object : TypeToken<List<KinjQuiz?>?>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 本地测试题目
    fun pickOriginQuiz(): KinjQuiz? {
        // Languages are matched by tag prefix, so pt-BR and pt-PT both get the Portuguese file and
        // any language other than pt or es falls back to the English file.
        val local = LanguageUtils.getAppContextLanguage()
        val originList = ArrayList<KinjQuiz>()
        when {
            local.toLanguageTag().startsWith("pt") -> {
                readQuizList("flutter_assets/resources/quiz/pt/kinj_quiz_origin.json")?.let { originList.addAll(it) }
            }

            local.toLanguageTag().startsWith("es") -> {
                readQuizList("flutter_assets/resources/quiz/es/kinj_quiz_origin.json")?.let { originList.addAll(it) }
            }

            else -> {
                readQuizList("flutter_assets/resources/quiz/en/kinj_quiz_origin.json")?.let { originList.addAll(it) }
            }
        }
        // randomOrNull returns null for an empty list, which covers both a failed read and an
        // asset holding no quizzes.
        return originList.randomOrNull(Random)
    }

    // 魅力测试题目
    fun pickAttractQuiz(): KinjQuiz? {
        val local = LanguageUtils.getAppContextLanguage()
        val originList = ArrayList<KinjQuiz>()
        when {
            local.toLanguageTag().startsWith("pt") -> {
                readQuizList("flutter_assets/assets/kinj_quiz_pt_attract.json")?.let { originList.addAll(it) }
            }

            local.toLanguageTag().startsWith("es") -> {
                readQuizList("flutter_assets/assets/kinj_quiz_es_attract.json")?.let { originList.addAll(it) }
            }

            // Unlike pickOriginQuiz, Korean has its own file here; all four files sit under
            // flutter_assets/assets rather than a per-language folder.
            local.toLanguageTag().startsWith("ko") -> {
                readQuizList("flutter_assets/assets/kinj_quiz_ko_attract.json")?.let { originList.addAll(it) }
            }

            else -> {
                readQuizList("flutter_assets/assets/kinj_quiz_attract.json")?.let { originList.addAll(it) }
            }
        }
        return originList.randomOrNull(Random)
    }
}
