// Stand-in for the reader SDK's gateway (com.calvotro.sdk.gosdk.cs.net: CoreService, CardSecureService): the
// health ping and card tokenizing (of the Base64 track 2 that the reader stand-in sends in clear). A small HTTP server on 127.0.0.1 with in-memory data; the system property
// calvotro.gateway.url points CSEnvironmentUtil's gateway base URL here.
package standin

import com.calvotro.core.card.CardUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GoSdkServices(port: Int = 0) {

    private val mapper = ObjectMapper()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The key that tokens are derived with: the same card gives the same token while this server runs. */
    private val tokenKey = ByteArray(32).also { SecureRandom().nextBytes(it) }

    /** Status ("UP" or "DOWN") of the payment server and of each authorization server, by URL. */
    @Volatile var cosStatus = "UP"
    private val authServers = ConcurrentHashMap<String, String>()

    /** Every card number tokenized, by token, for a test to read. */
    val tokens = ConcurrentHashMap<String, String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, mapOf("message" to (e.message ?: e.javaClass.simpleName)))
            }
        }
    }

    fun start(): GoSdkServices = apply { server.start() }

    fun stop() = server.stop(0)

    fun setAuthServer(url: String, up: Boolean) { authServers[url] = if (up) "UP" else "DOWN" }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestHeaders.getFirst("X-Clover-Device-Id").isNullOrEmpty()) return reply(ex, 401, error("device id is required"))
        when {
            ex.requestMethod == "GET" && path.endsWith("/cgoping/v1/status") -> reply(ex, 200, mapOf(
                "cos" to mapOf("url" to url, "status" to cosStatus),
                "auth" to authServers.map { (u, s) -> mapOf("url" to u, "status" to s) },
            ))
            ex.requestMethod == "POST" && path.endsWith("/cardsecure/api/v1/ccn/tokenize") -> {
                if (ex.requestHeaders.getFirst("nonce") == null || ex.requestHeaders.getFirst("timestamp") == null) {
                    return reply(ex, 400, error("nonce and timestamp are required"))
                }
                val pfx = mapper.readTree(ex.requestBody.readBytes()).path("pfx").asText("")
                if (!pfx.startsWith("gwz;")) return reply(ex, 400, error("unknown card data format"))
                // Fields are key='value'; pairs after the prefix.
                val fields = Regex("(\\w+)='([^']*)';").findAll(pfx).associate { it.groupValues[1] to it.groupValues[2] }
                // t2 is the reader's SRED track 2, Base64: the reader stand-in's is the track's text.
                val track2 = runCatching { String(Base64.getDecoder().decode(fields["t2"].orEmpty())) }.getOrDefault("")
                val pan = track2.split('=', 'D', 'd').first()
                if (fields["ksn"].isNullOrEmpty()) return reply(ex, 400, error("ksn is required"))
                if (!CardUtils.validateCard(pan)) return reply(ex, 400, error("invalid card number"))
                val token = token(pan)
                tokens[token] = pan
                reply(ex, 200, mapOf("token" to token))
            }
            else -> reply(ex, 404, error("no such endpoint ${ex.requestMethod} $path"))
        }
    }

    /** A 16-digit number: a 9, digits taken from an HMAC of the number, and the card's last four. */
    private fun token(pan: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(tokenKey, "HmacSHA256")) }.doFinal(pan.toByteArray())
        val middle = mac.take(11).joinToString("") { ((it.toInt() and 0xff) % 10).toString() }
        return "9" + middle + pan.takeLast(4)
    }

    private fun error(message: String) = mapOf("errorMessage" to message)

    private fun reply(ex: HttpExchange, status: Int, payload: Any) {
        val bytes = mapper.writeValueAsBytes(payload)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
