package talriza

import android.app.Activity

/**
 * Base class that tracks the current Activity.
 *
 * Every instance registers itself so that activity changes can be
 * broadcast to all of them.
 */
open class ActivityTracker {

    /**
     * Registry shared by every tracker, including the ad controllers that extend this class, so
     * one broadcast reaches them all.
     */
    companion object {
        /**
         * Every ActivityTracker instance created so far; entries are never removed.
         */
        private val instances = mutableListOf<ActivityTracker>()

        /**
         * Associates every tracker with [activity].
         */
        fun setActivityForAll(activity: Activity) {
            instances.forEach { it.setActivity(activity) }
        }

        /**
         * Releases the Activity reference of every tracker.
         */
        fun clearActivityForAll() {
            instances.forEach { it.clearActivity() }
        }
    }

    init {
        // Runs from every subclass constructor, so each controller is registered once per
        // construction.
        instances.add(this)
    }

    /** The Activity currently associated with this tracker, if any. */
    var activity: Activity? = null
        /**
         * Outside code changes it only through setActivity or clearActivity.
         */
        private set

    /** Associates [activity] with this tracker. */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /** Releases the Activity reference. */
    fun clearActivity() {
        activity = null
    }
}
