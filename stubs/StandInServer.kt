// Stand-in for the SDK's outside servers, on loopback: the configuration endpoint, the result
// uploads, the app's URL list, and the speed-test latency, download and upload endpoints.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class StandInServer(private val config: String = "{}", private val files: Map<String, File> = emptyMap()) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 64)
    val received = CopyOnWriteArrayList<String>()
    val requested = CopyOnWriteArrayList<String>()
    val bytesSent = AtomicLong()
    val bytesReceived = AtomicLong()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.also { requested.add(it) }
        val query = exchange.requestURI.rawQuery.orEmpty()
        when {
            // "{server}" in the configuration stands for this server's address
            path.startsWith("/config") -> send(exchange, 200, config.replace("{server}", url).toByteArray())
            path.startsWith("/urls") -> send(exchange, 200, "[\"$url/download\",\"$url/upload\"]".toByteArray())
            path.startsWith("/latency") -> send(exchange, 200, if (exchange.requestMethod == "HEAD") null else "ok".toByteArray())
            path.startsWith("/download") -> {
                val size = Regex("bytes=(\\d+)").find(query)?.groupValues?.get(1)?.toLong() ?: 100L * 1024 * 1024
                exchange.sendResponseHeaders(200, size)
                val chunk = ByteArray(16 * 1024)
                var left = size
                try {
                    while (left > 0) {
                        val n = minOf(left, chunk.size.toLong()).toInt()
                        exchange.responseBody.write(chunk, 0, n)
                        bytesSent.addAndGet(n.toLong())
                        left -= n
                    }
                } catch (e: java.io.IOException) {
                    // the client stops reading when its test ends
                }
            }
            path.startsWith("/upload") -> {
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val n = exchange.requestBody.read(buffer)
                    if (n < 0) break
                    bytesReceived.addAndGet(n.toLong())
                }
                send(exchange, 200, "ok".toByteArray())
            }
            files.containsKey(path) -> sendFile(exchange, files.getValue(path))
            exchange.requestMethod == "POST" -> {
                received.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                send(exchange, 200, "{}".toByteArray())
            }
            else -> send(exchange, 404, null)
        }
    }

    // Serves a file, honouring a single "bytes=a-b" range.
    private fun sendFile(exchange: HttpExchange, file: File) {
        val bytes = file.readBytes()
        val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range").orEmpty())
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) return send(exchange, 200, bytes)
        val start = range.groupValues[1].toInt()
        val end = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        send(exchange, 206, bytes.copyOfRange(start, end + 1))
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray?) {
        exchange.sendResponseHeaders(code, body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        body?.let { exchange.responseBody.write(it); bytesSent.addAndGet(it.size.toLong()) }
    }

    override fun close() = server.stop(0)
}
