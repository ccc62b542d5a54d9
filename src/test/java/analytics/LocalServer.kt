package analytics

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A plain HTTP server on 127.0.0.1 that records each POST (path and body) and answers [status]. */
class LocalServer : AutoCloseable {
    data class Hit(val path: String, val body: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val hits = LinkedBlockingQueue<Hit>()
    @Volatile var status = 200

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            hits.add(Hit(ex.requestURI.path, body))
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun next(seconds: Long = 10): Hit? = hits.poll(seconds, TimeUnit.SECONDS)

    override fun close() = server.stop(0)
}
