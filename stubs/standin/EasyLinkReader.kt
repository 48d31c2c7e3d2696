// Stand-in for an EasyLink card reader (a device): the far end of the link under EcrProtocolHost.
// It answers the host's frames (sync, data packs with ACK/NAK, cancel, report frames) and the
// commands of sdk.SecureBoardSession.protocol.command.CommandSet, holding its settings, files,
// keys and the card presented to it. Attach it to the two streams of the link and call start().
package standin

import com.tortebex.easylink.model.DataModel
import com.tortebex.easylink.util.tlv.TLVUtils
import sdk.SecureBoardSession.protocol.command.CommandSet.CommandCode
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class EasyLinkReader(
    private val input: InputStream,
    private val output: OutputStream,
    val serialNumber: String = "D135-0001",
    appVersion: String = "1.06.0032_20241210",
) {
    enum class Entry(val code: String) { CARD_SWIPE("01"), CARD_CHIP("03"), CARD_CONTACTLESS("04") }

    /** A card: its applications are (label, AID) pairs; a swiped card has none. */
    data class Card(
        val pan: String,
        val expiry: String,
        val entry: Entry = Entry.CARD_CHIP,
        val apps: List<Pair<String, String>> = listOf("VISA CREDIT" to "A0000000031010"),
        val serviceCode: String = "201",
    )

    private class Frame(val pack: Int, val frameNo: Int, val data: ByteArray, val last: Boolean)

    /** Configuration data by tag (hex), transaction data by tag (hex). */
    val config = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    val transaction = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    /** Keys by "type/index": value is the 16-byte key followed by its 10-byte key serial number. */
    val keys = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    val files = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    val certificates = mutableListOf("RKI_ROOT_CA", "RKI_SIGNING_01")
    @Volatile var card: Card? = null
    /** Host outcome written at the end of a transaction: 00 approved, 01 declined, 02 offline. */
    @Volatile var hostResult: String? = null

    private val requests = LinkedBlockingQueue<Frame>()
    private val confirms = LinkedBlockingQueue<Frame>()
    private val reportReplies = LinkedBlockingQueue<ByteArray>()
    @Volatile private var cancelled = false
    @Volatile private var running = true
    private var atc = 0

    init {
        config["0101"] = serialNumber.toByteArray()
        config["0118"] = "EasyLink Lite".toByteArray()
        config["0119"] = appVersion.toByteArray()
        config["0126"] = "Prolin".toByteArray()
        config["0127"] = "2.8.1".toByteArray()
        config["012B"] = ByteArray(0)
    }

    fun start() {
        Thread({ readLoop() }, "reader-link").apply { isDaemon = true }.start()
        Thread({ workLoop() }, "reader-work").apply { isDaemon = true }.start()
    }

    fun stop() {
        running = false
        requests.put(Frame(-1, 0, ByteArray(0), true))
    }

    /** The entries of the downloaded-file list, e.g. "emv_param=1.0.29". */
    fun fileList(): List<String> = String(config["012B"]!!).split(';').filter { it.isNotEmpty() }

    // ---- frames ----

    private fun readExactly(n: Int): ByteArray? {
        val buf = ByteArray(n)
        var off = 0
        while (off < n) {
            val r = try { input.read(buf, off, n - off) } catch (e: Exception) { -1 }
            if (r < 0) return null
            off += r
        }
        return buf
    }

    private fun readLoop() {
        val pending = ByteArrayOutputStream()
        while (running) {
            val head = readExactly(8) ?: break
            if (head[0].toInt() != 2 || head[1].toInt() != 1) continue
            val len = ((head[6].toInt() and 0xFF) shl 8) or (head[7].toInt() and 0xFF)
            val data = readExactly(len) ?: break
            val tail = readExactly(2) ?: break
            val pack = ((head[2].toInt() and 0xFF) shl 8) or (head[3].toInt() and 0xFF)
            val frameNo = ((head[4].toInt() and 0xFF) shl 8) or (head[5].toInt() and 0xFF)
            if (xor(head) xor xor(data) xor (tail[0].toInt() and 0xFF) != 0) {
                if (pack >= 1000) sendFrame(0, frameNo, byteArrayOf(0x15))
                continue
            }
            val frame = Frame(pack, frameNo, data, tail[1].toInt() == 3)
            when {
                pack == 1 -> sendFrame(1, 1, ByteBuffer.allocate(8).putInt(PACK_SIZE).putInt(FRAME_SIZE).array())
                pack == 0 -> confirms.put(frame)
                pack == 4 -> cancelled = true
                pack == 3 -> { sendFrame(0, frameNo, byteArrayOf(6)); reportReplies.put(data) }
                pack >= 1000 -> {
                    sendFrame(0, frameNo, byteArrayOf(6))
                    if (frameNo == 1) pending.reset()
                    pending.write(data)
                    if (frame.last) requests.put(Frame(pack, 0, pending.toByteArray(), true))
                }
            }
        }
    }

    private fun xor(bytes: ByteArray): Int = bytes.fold(0) { acc, b -> acc xor b.toInt() } and 0xFF

    @Synchronized
    private fun sendFrame(pack: Int, frameNo: Int, data: ByteArray, last: Boolean = true) {
        val f = ByteArray(data.size + 10)
        f[0] = 2; f[1] = 1
        f[2] = (pack shr 8).toByte(); f[3] = pack.toByte()
        f[4] = (frameNo shr 8).toByte(); f[5] = frameNo.toByte()
        f[6] = (data.size shr 8).toByte(); f[7] = data.size.toByte()
        System.arraycopy(data, 0, f, 8, data.size)
        f[data.size + 8] = xor(f.copyOf(data.size + 8)).toByte()
        f[data.size + 9] = if (last) 3 else 23
        try { output.write(f); output.flush() } catch (e: Exception) { running = false }
    }

    /** Sends a frame and waits for its ACK, sending it again on a NAK. */
    private fun sendConfirmed(pack: Int, frameNo: Int, data: ByteArray, last: Boolean): Boolean {
        repeat(3) {
            sendFrame(pack, frameNo, data, last)
            val c = confirms.poll(5, TimeUnit.SECONDS) ?: return false
            if (c.frameNo == frameNo && c.data.size == 1 && c.data[0].toInt() == 6) return true
        }
        return false
    }

    private fun workLoop() {
        while (running) {
            val request = requests.take()
            if (!running) break
            val reply = handle(request.data)
            var pos = 0
            var frameNo = 1
            while (pos < reply.size) {
                val n = minOf(FRAME_SIZE, reply.size - pos)
                if (!sendConfirmed(request.pack, frameNo++, reply.copyOfRange(pos, pos + n), pos + n == reply.size)) break
                pos += n
            }
        }
    }

    /** Sends a report and returns the host's answer, or null. */
    private fun report(data: ByteArray): ByteArray? {
        if (!sendConfirmed(3, 1, data, true)) return null
        return reportReplies.poll(5, TimeUnit.SECONDS)
    }

    // ---- commands ----

    private fun handle(request: ByteArray): ByteArray {
        val code = ((request[0].toInt() and 0xFF) shl 8) or (request[1].toInt() and 0xFF)
        val payload = request.copyOfRange(2, request.size)
        val data = ByteArrayOutputStream()
        val ret = when (CommandCode.fromCode(code)) {
            CommandCode.CMD_PARAM_GET_DATA -> getData(payload, data)
            CommandCode.CMD_PARAM_SET_DATA -> setData(payload, data)
            CommandCode.CMD_START_TRANS -> startTransaction()
            CommandCode.CMD_COMPLETE_TRANS -> 0
            CommandCode.CMD_CLEAR_TRANS_DATA -> { transaction.clear(); cancelled = false; 0 }
            CommandCode.CMD_FILE_DOWNLOAD -> fileDownload(payload)
            CommandCode.CMD_GET_KEY_INFO -> keyInfo(payload, data)
            CommandCode.CMD_WRITE_KEY -> writeKey(payload)
            CommandCode.CMD_GET_CERT_LIST -> { data.write(certificates.joinToString("\n").toByteArray()); 0 }
            else -> UNSUPPORTED
        }
        return byteArrayOf(request[0], request[1], (ret shr 8).toByte(), ret.toByte()) + data.toByteArray()
    }

    private fun store(type: Int) = if (type == DataModel.DataType.CONFIGURATION_DATA.toValue()) config else transaction

    private fun getData(payload: ByteArray, out: ByteArrayOutputStream): Int {
        val type = payload[0].toInt()
        val tags = payload.copyOfRange(1, payload.size)
        val tlvs = ByteArrayOutputStream()
        var pos = 0
        while (pos < tags.size) {
            val n = if (type == DataModel.DataType.CONFIGURATION_DATA.toValue()) 2 else TLVUtils.emvTagLength(tags, pos)
            if (n == 0 || pos + n > tags.size) return PARAM_INVALID
            val tag = tags.copyOfRange(pos, pos + n)
            pos += n
            store(type)[hex(tag)]?.let { tlvs.write(tlv(tag, it)) }
        }
        out.write(byteArrayOf((tlvs.size() shr 8).toByte(), tlvs.size().toByte()))
        out.write(tlvs.toByteArray())
        return 0
    }

    private fun setData(payload: ByteArray, failed: ByteArrayOutputStream): Int {
        val type = DataModel.DataType.fromValue(payload[0].toInt()) ?: return PARAM_INVALID
        val objects = TLVUtils.unpackTLVs(type, payload.copyOfRange(1, payload.size)) ?: return PARAM_INVALID
        for (o in objects) {
            val tag = hex(o.tag)
            // Configuration data takes settings (02xx) and the host outcome (0308) only
            if (type == DataModel.DataType.CONFIGURATION_DATA && !tag.startsWith("02") && tag != "0308") {
                failed.write(o.tag)
                continue
            }
            store(type.toValue())[tag] = o.value
            if (tag == "0308") hostResult = hex(o.value)
        }
        return 0
    }

    private fun startTransaction(): Int {
        if (transaction["9F02"] == null) return PARAM_INVALID
        val deadline = System.currentTimeMillis() + CARD_WAIT_MS
        while (card == null && !cancelled && System.currentTimeMillis() < deadline) Thread.sleep(20)
        if (cancelled) { cancelled = false; return CANCELLED }
        val c = card ?: return TIMEOUT
        var app = c.apps.firstOrNull()
        if (c.apps.size > 1) {
            val r = ByteArrayOutputStream()
            r.write(1); r.write(c.apps.size)
            for ((label, aid) in c.apps) {
                r.write(label.length); r.write(label.toByteArray()); r.write(aid.length); r.write(aid.toByteArray())
            }
            val answer = report(r.toByteArray()) ?: return CANCELLED
            if (answer[0].toInt() != 0 || answer.size < 2) return CANCELLED
            app = c.apps.getOrNull(answer[1].toInt()) ?: return CANCELLED
        }
        val track2 = "${c.pan}D${c.expiry}${c.serviceCode}0000000000".let { if (it.length % 2 == 1) it + "F" else it }
        atc++
        config["0301"] = unhex(c.entry.code)
        config["031A"] = unhex("00")
        if (c.entry == Entry.CARD_SWIPE) {
            config["0305"] = unhex(track2)
            // Track 1 always carries the fixed name CARDHOLDER/TEST here, whereas a real magnetic
            // stripe's track 1 holds the cardholder name encoded on the card.
            config["0304"] = "B${c.pan}^CARDHOLDER/TEST^${c.expiry}${c.serviceCode}".toByteArray()
        } else {
            val (label, aid) = app!!
            transaction["57"] = unhex(track2)
            transaction["5A"] = unhex(c.pan.let { if (it.length % 2 == 1) it + "F" else it })
            transaction["9F06"] = unhex(aid)
            transaction["84"] = unhex(aid)
            transaction["50"] = label.toByteArray()
            transaction["9F12"] = label.toByteArray()
            transaction["9F36"] = byteArrayOf((atc shr 8).toByte(), atc.toByte())
            // The cryptogram information (9F27, 80: an ARQC), the AIP (82) and an all-zero TVR
            // (95) are fixed values here, whereas in EMV the card supplies 9F27 and 82 and the
            // terminal sets TVR bits as its checks run.
            transaction["9F27"] = byteArrayOf(0x80.toByte())
            transaction["82"] = byteArrayOf(0x39, 0x00)
            transaction["95"] = ByteArray(5)
            // The application cryptogram here is the first 8 bytes of a SHA-256 digest of the
            // track 2 text, the amount and the counter's low byte, unlike EMV, where the card
            // computes it with its own secret key.
            transaction["9F26"] = MessageDigest.getInstance("SHA-256")
                .digest(track2.toByteArray() + transaction["9F02"]!! + byteArrayOf(atc.toByte())).copyOf(8)
        }
        // Each transaction advances the data key's serial number, as DUKPT does
        keys["16/2"]?.let { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        return 0
    }

    private val partial = HashMap<String, ByteArrayOutputStream>()

    private fun fileDownload(p: ByteArray): Int {
        val nameLen = p[0].toInt() and 0xFF
        val name = String(p, 1, nameLen)
        val b = ByteBuffer.wrap(p, 1 + nameLen, 8)
        val offset = b.int
        val total = b.int
        val buf = if (offset == 0) ByteArrayOutputStream().also { partial[name] = it } else partial[name] ?: return PARAM_INVALID
        if (buf.size() != offset) return PARAM_INVALID
        buf.write(p, 9 + nameLen, p.size - 9 - nameLen)
        if (buf.size() < total) return 0
        partial.remove(name)
        val content = buf.toByteArray()
        files[name] = content
        if (name.endsWith(".bin")) {
            // The application image names itself and its version on its first two lines
            val lines = String(content).lines()
            if (lines.size < 2) return PARAM_INVALID
            config["0118"] = lines[0].trim().toByteArray()
            config["0119"] = lines[1].trim().toByteArray()
            return 0
        }
        val m = Regex("(.+)_v(.+)\\.[a-z]+").matchEntire(name) ?: return PARAM_INVALID
        val entries = fileList().filterNot { it.startsWith(m.groupValues[1] + "=") } + "${m.groupValues[1]}=${m.groupValues[2]}"
        config["012B"] = entries.joinToString(";").toByteArray()
        return 0
    }

    private fun keyInfo(p: ByteArray, out: ByteArrayOutputStream): Int {
        val key = keys["${p[0].toInt() and 0xFF}/${p[1].toInt() and 0xFF}"] ?: return KEY_NOT_FOUND
        out.write(p[0].toInt()); out.write(p[1].toInt())
        out.write(kcv(key.copyOf(16)))
        out.write(key.copyOfRange(16, key.size))
        return 0
    }

    /** [source type][source index][type][index][length][value][check mode][check length][check]. */
    private fun writeKey(p: ByteArray): Int {
        if (p[0].toInt() != 0) return UNSUPPORTED
        val len = p[4].toInt() and 0xFF
        if (len != 26 || p.size < 5 + len + 2) return PARAM_INVALID
        val value = p.copyOfRange(5, 5 + len)
        val check = p.copyOfRange(5 + len + 2, p.size)
        if (p[5 + len].toInt() != 1 || !kcv(value.copyOf(16)).contentEquals(check)) return KCV_MISMATCH
        keys["${p[2].toInt() and 0xFF}/${p[3].toInt() and 0xFF}"] = value
        return 0
    }

    companion object {
        const val PACK_SIZE = 8192
        const val FRAME_SIZE = 1024
        const val CARD_WAIT_MS = 30000L
        const val PARAM_INVALID = 1005
        const val CANCELLED = 2001
        const val TIMEOUT = 2002
        const val UNSUPPORTED = 2003
        const val KEY_NOT_FOUND = 2004
        const val KCV_MISMATCH = 2005

        fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }

        fun unhex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

        fun tlv(tag: ByteArray, value: ByteArray): ByteArray {
            val len = when {
                value.size < 0x80 -> byteArrayOf(value.size.toByte())
                value.size < 0x100 -> byteArrayOf(0x81.toByte(), value.size.toByte())
                else -> byteArrayOf(0x82.toByte(), (value.size shr 8).toByte(), value.size.toByte())
            }
            return tag + len + value
        }

        /** Key check value: the first 3 bytes of the double-length TDES key's encryption of zeros. */
        fun kcv(key: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("DESede/ECB/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key + key.copyOf(8), "DESede"))
            return cipher.doFinal(ByteArray(8)).copyOf(3)
        }
    }
}
