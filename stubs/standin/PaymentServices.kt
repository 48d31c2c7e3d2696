// Stand-in for the com.calvotro payment engine's servers (data/network/api/MerchantApi.kt and
// PaymentServiceApi.kt): merchant lookup, secure-board time, kernel configuration, remote key
// injection and reader firmware updates. A small HTTP server on 127.0.0.1 with in-memory data;
// the system property calvotro.cloud.url points the engine's base URL here.
package standin

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class PaymentServices(port: Int = 0) {

    private val mapper = ObjectMapper()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Merchant JSON by the id that the reader asks with. */
    private val merchants = ConcurrentHashMap<String, Map<String, Any?>>()
    /** Kernel configuration JSON by device serial. */
    private val kernelConfigs = ConcurrentHashMap<String, Map<String, Any?>>()
    /** Key material (RKI response fields) by device serial. */
    private val keySets = ConcurrentHashMap<String, Map<String, Any?>>()
    /** Published firmware by "model/buildType": build number and image. */
    private val firmware = ConcurrentHashMap<String, Pair<Long, ByteArray>>()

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

    fun start(): PaymentServices = apply { server.start() }

    fun stop() = server.stop(0)

    fun addMerchant(id: String, merchant: Map<String, Any?>) { merchants[id] = merchant }

    fun addKernelConfig(serial: String, config: Map<String, Any?>) { kernelConfigs[serial] = config }

    fun addKeySet(serial: String, keys: Map<String, Any?>) { keySets[serial] = keys }

    fun publishFirmware(model: String, buildType: String, build: Long, image: ByteArray) {
        firmware["$model/$buildType"] = build to image
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = query(ex)
        when {
            ex.requestMethod == "POST" && path.endsWith("/v3/partner/ccgo/merchant") -> {
                val serial = body(ex)["serial"] as? String ?: return reply(ex, 400, error("serial is required"))
                val merchant = merchants[serial] ?: return reply(ex, 404, error("merchant not found"))
                reply(ex, 200, merchant)
            }
            ex.requestMethod == "POST" && path.endsWith("/v2/internal/time") -> {
                if (ex.requestHeaders.getFirst("X-Clover-Pay-Testing") == null) return reply(ex, 400, error("testing header is required"))
                val request = body(ex)
                val boardSn = request["boardSn"] as? String
                val nonce = request["nonce"] as? String
                if (boardSn.isNullOrEmpty() || nonce.isNullOrEmpty()) return reply(ex, 400, error("boardSn and nonce are required"))
                // The time blob for the board: the time and the board's nonce, hex-encoded (unsigned).
                val time = Instant.now().toString()
                reply(ex, 200, mapOf("time" to time, "nonce" to nonce,
                    "binaryBlob" to "$time|$nonce".toByteArray().joinToString("") { "%02x".format(it) }))
            }
            ex.requestMethod == "POST" && path.endsWith("/v3/partner/ccgo/kernel2config") -> {
                val serial = body(ex)["serial"] as? String ?: return reply(ex, 400, error("serial is required"))
                val config = kernelConfigs[serial] ?: return reply(ex, 404, error("no configuration for device $serial"))
                // Only BLE readers (deviceType TEALEAF) or requests naming no type are served.
                val type = query["deviceType"]
                if (type != null && type != "TEALEAF") return reply(ex, 400, error("unsupported device type $type"))
                reply(ex, 200, config)
            }
            ex.requestMethod == "POST" && path.endsWith("/v3/partner/ccgo/lc/rki") -> {
                val serial = query["deviceSerial"] ?: return reply(ex, 400, error("deviceSerial is required"))
                val request = body(ex)
                val keys = keySets[serial] ?: return reply(ex, 400, error("device $serial is not provisioned"))
                val nonce = request["nonce"] as? String
                if (request["terminalId"] == null || nonce.isNullOrEmpty()) return reply(ex, 400, error("terminalId and nonce are required"))
                if (request["pedCertificate"] == null) return reply(ex, 400, error("PED certificate is missing"))
                // The answer is bound to the board's nonce.
                reply(ex, 200, keys + ("nonce" to nonce))
            }
            ex.requestMethod == "GET" && path.endsWith("/v2/internal/updates") -> {
                val model = query["model"]; val buildType = query["buildType"]; val build = query["build"]?.toLongOrNull()
                if (model == null || buildType == null || build == null || query["serial"] == null) return reply(ex, 400, error("model, serial, buildType and build are required"))
                val published = firmware["$model/$buildType"]
                if (published == null || published.first <= build) return reply(ex, 200, emptyMap<String, Any?>())
                reply(ex, 200, mapOf("url" to "${url}firmware/$model/$buildType", "hash" to sha256(published.second)))
            }
            ex.requestMethod == "GET" && path.startsWith("/firmware/") -> {
                val image = firmware[path.removePrefix("/firmware/")]?.second ?: return reply(ex, 404, error("no firmware"))
                ex.sendResponseHeaders(200, image.size.toLong())
                ex.responseBody.use { it.write(image) }
            }
            else -> reply(ex, 404, error("no such endpoint ${ex.requestMethod} $path"))
        }
    }

    private fun error(message: String) = mapOf("message" to message)

    @Suppress("UNCHECKED_CAST")
    private fun body(ex: HttpExchange): Map<String, Any?> {
        val bytes = ex.requestBody.readBytes()
        return if (bytes.isEmpty()) emptyMap() else mapper.readValue(bytes, Map::class.java) as Map<String, Any?>
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun reply(ex: HttpExchange, status: Int, payload: Any) {
        val bytes = mapper.writeValueAsBytes(payload)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sha256(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
}
