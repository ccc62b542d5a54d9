package v4

/** Where a push was opened from; every push intent carries it as "push_host_type". */
enum class HostType {
    SYS_FOREGROUND,
    SYS_COMMON,
    ACTIVITY,
    FLOAT_WINDOW
}
