// Stand-in for the card authorisation endpoint that PaymentRepository.authorisePayment calls for a
// Paystri payment (POST <merchant's subdomain>/cardconnect/rest/auth), on 127.0.0.1 with in-memory
// merchants. The app builds the address from the push's domain; the setting laundry.payment.auth.url
// (here "<url>%s/cardconnect/rest/auth") points it at this server, the domain being the first path
// segment. Checks: a known domain (else 404), the Basic credentials of that domain (else 401) and its
// merchant id. Rule: the reader's token must be 15-19 digits beginning with 9, else declined
// ("Invalid card", respcode 11); an amount above DECLINE_ABOVE dollars, or not above zero, is
// declined ("Insufficient funds", respcode 51); otherwise approved ("Approval", respstat A) with an
// authorisation code. Every request body is kept in `requests`.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

class CardAuthorisation {
    /** A merchant's account on its subdomain: the Basic credentials and its merchant id. */
    class Merchant(val username: String, val password: String, val merchantId: String)

    val merchants = mutableMapOf<String, Merchant>()
    val requests: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    private val gson = Gson()
    private val retref = AtomicLong(100000000000)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The value of laundry.payment.auth.url for this server. */
    val authUrlSetting: String get() = "$url%s/cardconnect/rest/auth"

    fun start(): CardAuthorisation = apply {
        server.createContext("/") { ex ->
            val (code, body) = try {
                handle(ex)
            } catch (e: Exception) {
                500 to mapOf("message" to e.toString())
            }
            val bytes = gson.toJson(body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange): Pair<Int, Any> {
        val parts = ex.requestURI.path.trim('/').split('/')
        if (ex.requestMethod != "POST" || parts.drop(1) != listOf("cardconnect", "rest", "auth")) {
            return 404 to mapOf("message" to "Not found")
        }
        val merchant = merchants[parts[0]] ?: return 404 to mapOf("message" to "Unknown domain")
        val credentials = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic "))) }
        if (credentials != "${merchant.username}:${merchant.password}") {
            return 401 to mapOf("message" to "Unauthorized")
        }
        val body = gson.fromJson(ex.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java)
        requests += body
        fun field(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
        if (field("merchid") != merchant.merchantId) {
            return 200 to answer(body, "C", "PPS", "Invalid merchant id", null)
        }
        val token = field("account")
        val amount = field("amount").toBigDecimalOrNull()
        return 200 to when {
            !token.matches(Regex("9\\d{14,18}")) -> answer(body, "C", "11", "Invalid card", null)
            amount == null || amount.signum() <= 0 || amount > DECLINE_ABOVE -> answer(body, "C", "51", "Insufficient funds", null)
            else -> answer(body, "A", "00", "Approval", (100000 + retref.get() % 900000).toString())
        }
    }

    private fun answer(body: JsonObject, respstat: String, respcode: String, resptext: String, authcode: String?) =
        mapOf(
            "amount" to body.get("amount")?.asString,
            "resptext" to resptext,
            "orderId" to body.get("orderId")?.asString,
            "respcode" to respcode,
            "respproc" to "PPS",
            "respstat" to respstat,
            "merchid" to body.get("merchid")?.asString,
            "token" to body.get("account")?.asString,
            "account" to body.get("account")?.asString?.let { "*".repeat(maxOf(0, it.length - 4)) + it.takeLast(4) },
            "expiry" to body.get("expiry")?.asString,
            "authcode" to authcode,
            "retref" to retref.incrementAndGet().toString(),
            "entrymode" to "ECommerce"
        )

    companion object {
        /** Dollars; larger amounts are declined. */
        val DECLINE_ABOVE = BigDecimal("1000.00")
    }
}
