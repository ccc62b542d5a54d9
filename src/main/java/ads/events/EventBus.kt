package ads.events

/** The ad SDK's event listeners: each hears an event's name and its parameters. */
class EventBus private constructor() {

    private val listeners = mutableListOf<(String, Map<String, Any?>) -> Unit>()

    fun addListener(listener: (event: String, params: Map<String, Any?>) -> Unit) {
        listeners.add(listener)
    }

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
