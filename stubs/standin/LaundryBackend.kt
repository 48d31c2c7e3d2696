// Stand-in for the laundry backend and for the Braterix merchant API that sign-in consults: a small
// HTTP server on 127.0.0.1 with in-memory accounts, merchants and devices. It answers the paths and
// bodies that com.payment.laundry.network.ApiService sends (base URLs: laundry.backend.url ->
// <url>laundry_app/, laundry.braterix.sandbox.url and laundry.braterix.live.url -> <url>braterix/).
// Checks are real: an unknown email or a wrong password is refused with a message, a taken email
// cannot register, and a password reset needs the code that forgot-password issued; the codes the
// real backend would mail are kept in sentCodes. Start: main(port), or LaundryBackend().start().
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class LaundryBackend(port: Int = 0) {
    class User(
        val id: Int,
        val firstName: String,
        val lastName: String,
        val email: String,
        var password: String,
        val parentMerchantId: String?,
        val parentIsLiveUser: Int,
        var pushToken: String? = null
    )

    private class Merchant(val mid: String, val devices: List<Pair<String, Boolean>>)

    private val gson = Gson()
    private val random = SecureRandom()
    private val users = ConcurrentHashMap<String, User>()
    private val merchants = ConcurrentHashMap<String, Merchant>()

    /** The verification code last mailed to each email by forgot_password, until it is used. */
    val sentCodes = ConcurrentHashMap<String, String>()

    /** The pushes that send_push_to_all_device sent, each with the device token it went to. */
    val pushes: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/laundry_app/") { exchange -> answer(exchange) { backend(exchange) } }
        server.createContext("/braterix/") { exchange -> answer(exchange) { braterix(exchange) } }
    }

    fun start(): LaundryBackend = apply { server.start() }

    fun stop() = server.stop(0)

    /** An account, as the backend's admin would create it; a staff account names its parent merchant. */
    fun addUser(
        firstName: String, lastName: String, email: String, password: String,
        parentMerchantId: String? = null, parentIsLiveUser: Int = 0
    ): User = synchronized(users) {
        val user = User(users.size + 1, firstName, lastName, email, password, parentMerchantId, parentIsLiveUser)
        check(users.putIfAbsent(email.lowercase(), user) == null) { "$email is taken" }
        user
    }

    /** A Braterix merchant with its devices, each an id and whether it is enabled. */
    fun addMerchant(id: String, mid: String, devices: List<Pair<String, Boolean>>) {
        merchants[id] = Merchant(mid, devices)
    }

    private fun answer(exchange: HttpExchange, handle: () -> Pair<Int, Any>) {
        val (code, body) = try {
            handle()
        } catch (e: Exception) {
            400 to mapOf("status" to false, "message" to (e.message ?: "Bad request"))
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun refused(message: String) = 200 to mapOf("status" to false, "message" to message)

    private fun done(message: String, data: Any? = null) =
        200 to mapOf("status" to true, "message" to message, "data" to data)

    private fun backend(exchange: HttpExchange): Pair<Int, Any> {
        if (exchange.requestMethod != "POST") return 405 to mapOf("status" to false, "message" to "POST only")
        val body = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java) ?: JsonObject()
        fun field(name: String): String = body.get(name)?.takeIf { !it.isJsonNull }?.asString?.trim() ?: ""
        val email = field("email").lowercase()
        return when (exchange.requestURI.path.removePrefix("/laundry_app/")) {
            "login" -> {
                val user = users[email] ?: return refused("No account is registered with this email")
                if (user.password != field("password")) return refused("The password is incorrect")
                done("Signed in", userJson(user))
            }
            "registration" -> {
                val names = listOf("first_name", "last_name", "email", "password")
                names.firstOrNull { field(it).isEmpty() }?.let { return refused("The $it is required") }
                if (users.containsKey(email)) return refused("This email is already registered")
                val user = try {
                    addUser(field("first_name"), field("last_name"), email, field("password"))
                } catch (e: IllegalStateException) {
                    return refused("This email is already registered")
                }
                done("Your account has been created", userJson(user))
            }
            "forgot_password" -> {
                if (!users.containsKey(email)) return refused("No account is registered with this email")
                sentCodes[email] = (100000 + random.nextInt(900000)).toString()
                done("A verification code has been sent to $email")
            }
            "reset_password" -> {
                val user = users[email] ?: return refused("No account is registered with this email")
                val code = sentCodes[email]
                if (code == null || code != field("verify_code")) return refused("The verification code is incorrect")
                if (field("new_password").isEmpty()) return refused("The new password is required")
                user.password = field("new_password")
                sentCodes.remove(email)
                done("Your password has been reset")
            }
            "update_push_token" -> {
                val user = userById(body) ?: return 404 to mapOf("msg" to "Unknown user", "status" to "false")
                user.pushToken = field("device_push_token")
                200 to mapOf("msg" to "Push token updated", "status" to "true")
            }
            "send_push_to_all_device" -> {
                val user = userById(body) ?: return 404 to mapOf("msg" to "Unknown user", "status" to "false")
                // Every device of the account and of the accounts under the same parent merchant.
                users.values.filter {
                    it.pushToken != null && (it.id == user.id ||
                        (user.parentMerchantId != null && it.parentMerchantId == user.parentMerchantId))
                }.forEach { pushes.add(body.deepCopy().apply { addProperty("device_push_token", it.pushToken) }) }
                200 to body
            }
            else -> 404 to mapOf("status" to false, "message" to "Not found")
        }
    }

    private fun userById(body: JsonObject): User? {
        val id = body.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: return null
        return users.values.firstOrNull { it.id == id }
    }

    private fun userJson(user: User) = mapOf(
        "id" to user.id,
        "user_type" to if (user.parentMerchantId == null) "admin" else "staff",
        "parent_braterix_merchant_id" to user.parentMerchantId,
        "parent_is_live_user" to user.parentIsLiveUser,
        "first_name" to user.firstName,
        "last_name" to user.lastName,
        "email" to user.email
    )

    // GET merchants/{id} and merchants/{id}/devices, behind Basic authorisation.
    private fun braterix(exchange: HttpExchange): Pair<Int, Any> {
        val credentials = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic "))) }
        if (credentials == null || credentials.substringBefore(':').isEmpty() || !credentials.contains(':')) {
            return 401 to mapOf("message" to "Unauthorized")
        }
        val parts = exchange.requestURI.path.removePrefix("/braterix/").trimEnd('/').split('/')
        if (exchange.requestMethod != "GET" || parts.firstOrNull() != "merchants" || parts.size !in 2..3) {
            return 404 to mapOf("message" to "Not found")
        }
        val merchant = merchants[parts[1]] ?: return 404 to mapOf("message" to "Unknown merchant")
        if (parts.size == 2) return 200 to mapOf("id" to parts[1], "mid" to merchant.mid)
        if (parts[2] != "devices") return 404 to mapOf("message" to "Not found")
        val devices = JsonArray()
        merchant.devices.forEach { (id, enabled) ->
            devices.add(JsonObject().apply { addProperty("id", id); addProperty("enabled", enabled) })
        }
        return 200 to JsonObject().apply { add("_embedded", JsonObject().apply { add("devices", devices) }) }
    }
}

fun main(args: Array<String>) {
    val backend = LaundryBackend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Laundry backend stand-in at ${backend.url}")
    println("  -Dlaundry.backend.url=${backend.url}laundry_app/")
    println("  -Dlaundry.braterix.sandbox.url=${backend.url}braterix/ -Dlaundry.braterix.live.url=${backend.url}braterix/")
}
