// Stand-in for the Braterix payments API (card-present and public hosts in one): card reader
// transfers and authorizations, reversals and the log endpoint, on 127.0.0.1 with in-memory data.
// Checks: Basic credentials of a known user, a known merchant, a key serial number and a track 2
// whose card number passes the Luhn check, split amounts that add up. Rule: a transaction over
// DECLINE_ABOVE (cents) is declined with code 51; a reversal may not exceed what is left of a
// succeeded transfer.
package standin

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class BraterixApi(
    private val users: Map<String, String> = mapOf("merchant-user" to "secret"),
    private val merchants: Set<String> = setOf("MERCHANT-1"),
) {
    class Transfer(val id: String, val amount: Long, val state: String, var refunded: Long = 0)

    val transfers = ConcurrentHashMap<String, Transfer>()
    val transferBodies = mutableListOf<JsonObject>()
    val logs = mutableListOf<String>()
    private val seq = AtomicInteger()
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): BraterixApi {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, mapOf("message" to e.toString()))
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val auth = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")
            ?.let { String(Base64.getDecoder().decode(it)) }
        if (ex.requestMethod != "POST") return reply(ex, 405, mapOf("message" to "method"))
        if (auth == null || users[auth.substringBefore(':')] != auth.substringAfter(':')) {
            return reply(ex, 401, mapOf("message" to "unauthorized"))
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path == "/card_reader/transfers" || path == "/card_reader/authorizations" -> transaction(ex, body)
            path.matches(Regex("/transfers/[^/]+/reversals")) -> reversal(ex, path.split('/')[2], body)
            path == "/log" -> {
                val text = gson.fromJson(body, String::class.java)
                if (text.isNullOrBlank()) return reply(ex, 400, mapOf("message" to "empty log"))
                synchronized(logs) { logs += text }
                reply(ex, 200, mapOf("log_ref_no" to "LOG-${seq.incrementAndGet()}"))
            }
            else -> reply(ex, 404, mapOf("message" to "not found"))
        }
    }

    private fun transaction(ex: HttpExchange, body: String) {
        val t = gson.fromJson(body, JsonObject::class.java)
        synchronized(transferBodies) { transferBodies += t }
        val amount = t.get("amount")?.asLong ?: 0
        val card = t.getAsJsonObject("encrypted_card_details")
        val track2 = card?.get("encrypted_track2")?.asString.orEmpty()
        val pan = track2.substringBefore('D').substringBefore('=')
        when {
            t.get("merchant_id")?.asString !in merchants -> return reply(ex, 404, mapOf("message" to "unknown merchant"))
            amount <= 0 -> return reply(ex, 422, mapOf("message" to "amount must be positive"))
            card?.get("ksn")?.asString.isNullOrBlank() -> return reply(ex, 422, mapOf("message" to "missing ksn"))
        }
        val splits = t.getAsJsonArray("split_transfers")
        if (splits != null && splits.sumOf { it.asJsonObject.get("amount").asLong } != amount) {
            return reply(ex, 422, mapOf("message" to "split amounts do not add up"))
        }
        val id = "TR${seq.incrementAndGet()}"
        val failure = when {
            !luhn(pan) -> "14" to "Invalid card number"
            amount > DECLINE_ABOVE -> "51" to "Insufficient funds"
            else -> null
        }
        val state = if (failure == null) "SUCCEEDED" else "FAILED"
        transfers[id] = Transfer(id, amount, state)
        reply(ex, 200, mapOf(
            "id" to id, "amount" to if (failure == null) amount else 0, "amount_requested" to amount,
            "masked_account_number" to if (pan.length > 10) pan.take(6) + "*".repeat(pan.length - 10) + pan.takeLast(4) else "",
            "brand" to brand(pan), "state" to state, "trace_id" to "TRACE-$id",
            "approval_code" to if (failure == null) "%06d".format(seq.get() * 7919 % 1000000) else null,
            "failure_code" to failure?.first, "failure_message" to failure?.second,
            "emv_response" to if (failure == null) "8A023030" else "8A023531",
            "merchant_id" to t.get("merchant_id").asString,
        ))
    }

    private fun reversal(ex: HttpExchange, transferId: String, body: String) {
        val r = gson.fromJson(body, JsonObject::class.java)
        val amount = r.get("refund_amount")?.asLong ?: 0
        val transfer = transfers[transferId] ?: return reply(ex, 404, mapOf("message" to "unknown transfer"))
        synchronized(transfer) {
            if (transfer.state != "SUCCEEDED" || amount <= 0 || transfer.refunded + amount > transfer.amount) {
                return reply(ex, 422, mapOf("message" to "refund not allowed"))
            }
            transfer.refunded += amount
        }
        val id = "RV${seq.incrementAndGet()}"
        reply(ex, 200, mapOf("id" to id, "amount" to amount, "amount_requested" to amount, "trace_id" to "TRACE-$id"))
    }

    private fun reply(ex: HttpExchange, code: Int, body: Map<String, Any?>) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DECLINE_ABOVE = 100_000L

        fun luhn(pan: String): Boolean {
            if (pan.length < 12 || !pan.all { it.isDigit() }) return false
            val sum = pan.reversed().mapIndexed { i, c ->
                val d = c - '0'
                if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
            }.sum()
            return sum % 10 == 0
        }

        fun brand(pan: String) = when {
            pan.startsWith("4") -> "VISA"
            pan.startsWith("5") || pan.startsWith("2") -> "MASTERCARD"
            pan.startsWith("34") || pan.startsWith("37") -> "AMEX"
            pan.startsWith("6") -> "DISCOVER"
            else -> "UNKNOWN"
        }
    }
}
