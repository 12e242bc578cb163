// Stand-in for the SDK's outside servers, on loopback: the configuration endpoint, the result
// uploads, the app's URL list, the speed-test latency, download and upload endpoints, and the
// video host with the video resolvers (page, resolver endpoint, InnerTube, adaptive resolver).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class StandInServer(private val config: String = "{}", private val files: Map<String, File> = emptyMap()) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 64)
    val received = CopyOnWriteArrayList<String>()
    val requested = CopyOnWriteArrayList<String>()
    val bytesSent = AtomicLong()
    val bytesReceived = AtomicLong()
    private val failed = AtomicBoolean()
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
            // "fail" in the query: the first such request answers 500.
            path.startsWith("/download") && "fail" in query && failed.compareAndSet(false, true) -> send(exchange, 500, null)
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
            // The video resolvers: each names the served file that the request asks for as its stream URL.
            path.startsWith("/watch") || path.startsWith("/resolve") -> sendStream(exchange, param(query, "v"), "<script>var player = {\"formats\":[{\"url\":\"%s\"}]};</script>")
            path.startsWith("/player") -> sendStream(exchange, Regex("\"videoId\"\\s*:\\s*\"([^\"]+)\"")
                .find(exchange.requestBody.readBytes().toString(Charsets.UTF_8))?.groupValues?.get(1), "{\"streamingData\":{\"formats\":[{\"url\":\"%s\"}]}}")
            path.startsWith("/adaptive") -> {
                val page = java.net.URLDecoder.decode(param(query, "url").orEmpty(), "UTF-8")
                sendStream(exchange, param(page.substringAfter('?', ""), "v") ?: page.substringAfterLast('/'), "{\"url\":\"%s\",\"is_live\":false}")
            }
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
        // Only "bytes=a-" and "bytes=a-b" are matched. A suffix range such as "bytes=-500" finds
        // no match and gets the whole file with 200, where the HTTP Range standard defines it as
        // the last 500 bytes.
        val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range").orEmpty())
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) return send(exchange, 200, bytes)
        val start = range.groupValues[1].toInt()
        val end = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        send(exchange, 206, bytes.copyOfRange(start, end + 1))
    }

    private fun param(query: String, name: String) = Regex("(?:^|&)$name=([^&]*)").find(query)?.groupValues?.get(1)

    private fun sendStream(exchange: HttpExchange, id: String?, answer: String) =
        if (files.containsKey("/$id")) send(exchange, 200, String.format(answer, "$url/$id").toByteArray()) else send(exchange, 404, null)

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray?) {
        exchange.sendResponseHeaders(code, body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        // counted as written, so a client that stops reading is sent no more than the socket takes
        body?.let { b ->
            for (i in b.indices step 16 * 1024) {
                val n = minOf(16 * 1024, b.size - i)
                exchange.responseBody.write(b, i, n)
                bytesSent.addAndGet(n.toLong())
            }
        }
    }

    override fun close() = server.stop(0)
}
