package app.adloader

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A plain HTTP server on 127.0.0.1 that records each request (path and body) and answers [status] with [reply]. */
class ConfigServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val hits = LinkedBlockingQueue<Pair<String, String>>()
    @Volatile var status = 200
    @Volatile var reply = "{}"

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val out = reply.toByteArray()
            ex.sendResponseHeaders(status, out.size.toLong())
            ex.responseBody.use { it.write(out) }
            hits.add(ex.requestURI.path to body)
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** The body of the next request to [path] that [match] accepts (others are passed over), null if none comes. */
    fun next(path: String, seconds: Long = 10, match: (String) -> Boolean = { true }): String? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            val hit = hits.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS) ?: return null
            if (hit.first == path && match(hit.second)) return hit.second
        }
    }

    override fun close() = server.stop(0)
}
