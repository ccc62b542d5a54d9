package app.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The application's own coroutine scope: lives as long as the process. */
val appScope: CoroutineScope = MainScope()
