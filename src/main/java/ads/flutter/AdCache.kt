package ads.flutter

/** The channel handlers' front objects, one per key, made on first use. */
class AdCache<T> {
    private val items = HashMap<String, T>()

    fun getOrCreate(key: String, factory: () -> T): T = items.getOrPut(key, factory)
}
