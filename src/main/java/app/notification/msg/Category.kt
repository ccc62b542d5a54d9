package app.notification.msg

/** IMPOTENT (sic): shown only while the screen is on; KEEP_LIVE: also with the screen off. */
enum class Category { IMPOTENT, KEEP_LIVE }
