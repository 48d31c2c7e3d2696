// Stand-in for the remote key injection host that RkiClient reaches: a TLS server on 127.0.0.1
// whose certificate is the app's asset rki_ca.pem. Frames are [02][command][length 2][payload]
// [CRC32 4]; a frame with a bad CRC is refused. Commands: 01 keys for a serial, 02 confirm they
// are written (the serial is then bound), 03 unbind a bound serial. Only known serials get keys.
// Each serial gets two DUKPT keys (type 0x10, index 1 for PIN, 2 for data): a key derived from
// BDK and the serial, with its key serial number and check value. Replies start with a status
// byte, 0 for accepted. The next frame of each command in dropOnce gets no reply: the link is closed,
// as a server that ends the session does.
package standin

import com.tortebex.easylink.util.ByteUtils
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket

class RkiHost(val knownSerials: Set<String>) {
    val bound: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val dropOnce: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    private val server: SSLServerSocket

    init {
        val store = KeyStore.getInstance("PKCS12")
        store.load(ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASSWORD)
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(store, PASSWORD)
        val context = SSLContext.getInstance("TLS")
        context.init(kmf.keyManagers, null, null)
        server = context.serverSocketFactory.createServerSocket(0, 10, InetAddress.getByName("127.0.0.1")) as SSLServerSocket
    }

    val port: Int get() = server.localPort

    fun start(): RkiHost {
        Thread({
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                Thread({ serve(socket) }, "rki-host-conn").apply { isDaemon = true }.start()
            }
        }, "rki-host").apply { isDaemon = true }.start()
        return this
    }

    fun stop() = server.close()

    private fun serve(socket: Socket) = socket.use {
        val input = DataInputStream(it.getInputStream())
        val output = it.getOutputStream()
        while (true) {
            val stx = try { input.readByte() } catch (e: EOFException) { return } catch (e: Exception) { return }
            if (stx.toInt() != 2) return
            val command = input.readByte()
            val len = input.readUnsignedShort()
            val payload = ByteArray(len).also { p -> input.readFully(p) }
            val crc = ByteArray(4).also { c -> input.readFully(c) }
            val body = byteArrayOf(command, (len shr 8).toByte(), len.toByte()) + payload
            if (!crc32(body).contentEquals(crc)) return
            if (dropOnce.remove(command.toInt())) return
            val reply = handle(command.toInt(), String(payload))
            val out = byteArrayOf(command, (reply.size shr 8).toByte(), reply.size.toByte()) + reply
            output.write(byteArrayOf(2) + out + crc32(out))
            output.flush()
        }
    }

    private fun handle(command: Int, serial: String): ByteArray = when {
        serial !in knownSerials -> byteArrayOf(1)
        command == 1 -> {
            // Each key is the first 16 bytes of a SHA-256 digest over the BDK followed by
            // "serial/index", so one serial always gets the same two keys; ANSI X9.24 DUKPT
            // instead derives an initial key by triple-DES encryption of the key serial number
            // under the BDK, so these keys will not equal those that a standard DUKPT host would
            // derive from the same BDK.
            val keys = listOf(1, 2).map { index ->
                val key = MessageDigest.getInstance("SHA-256").digest(BDK + "$serial/$index".toByteArray()).copyOf(16)
                val ksn = byteArrayOf(-1, -1) + MessageDigest.getInstance("SHA-256").digest(serial.toByteArray()).copyOf(5) +
                    byteArrayOf(index.toByte(), 0, 0)
                byteArrayOf(0x10, index.toByte(), 26) + key + ksn + EasyLinkReader.kcv(key)
            }
            byteArrayOf(0, keys.size.toByte()) + keys.reduce { a, b -> a + b }
        }
        command == 2 -> { bound += serial; byteArrayOf(0) }
        command == 3 -> byteArrayOf(if (bound.remove(serial)) 0 else 1)
        else -> byteArrayOf(2)
    }

    private fun crc32(data: ByteArray) = ByteArray(4).also { ByteUtils.computeCrc32(it, data, 0, data.size) }

    companion object {
        private val BDK = "0123456789ABCDEFFEDCBA9876543210".toByteArray()
        private val PASSWORD = "standin".toCharArray()
        private const val KEYSTORE = "MIIKDgIBAzCCCbgGCSqGSIb3DQEHAaCCCakEggmlMIIJoTCCBagGCSqGSIb3DQEHAaCCBZkEggWVMIIFkTCCBY0GCyqGSIb3DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFIRpSdsYV0acqFx4WwfkP4zC2mQIAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQx3ldaNr1BuF5wjVJlg5nIwSCBNDhtC6/fzUpH3kiT425LmKdKww7TeFd/Mkv7LKd/07K9+x342gwnnGVx73AZDIpVbh4+O3Vq7E3K+qr8ivYVUnuV2he2fOdilJ/5bjub+gHqrDLMCx/r1QBlIM031scfXiV0/UCl05dUhpiWTFyHvvQa0i9Cr68ZPvI/UyrbYZV2X/jXMJkemy757WhTycr8jOU7qGx+AFxj6iErjSIkWxcVdNbcFmm7gxnK4o70PTJPqHqEs0SLWuLgWuTPNAKK0ZTvyJPEzbdGfzHjrN+LwgkHKNu3GT1Q29xYqaYOGf/fHnXFf56ioRInQOMEUuVbPINzceISlj+T3nLj3SquZlOjcSeNF40ISWnM8gxT/vo4TecJOA0nVWQQi/v+HRfAghtB4qf6Wqrkft+4qIiVJCuAbLJY/GLCLxlXryP5/3o71/Ust546tzeob0j6qeewNOxlW1G2GuSt2WTdaGIgDUHweQ4cEa6zfwiivIQUdoOb4DeFl4OJFZl8TWGPhw+8UxXq4JLsW+sASkqosFWtsVjbG5YTPV0mR6Sq56bhdEzIbxWbSSyo9UkGtyX08YBVD8JJZIOGpTMdj9faKtlwkbnIzxoXZjJxmctjZeVwfWqupAXKOUItTgyQWIqJkgzAbdY3DvPjkeyLTBp8K89+dRGoI2YgQwTApjJrgTLOxuNM3pzFrWQ3HxpKQ6UbsbN7AqknmXF8Oqlhzi3b0iLTt/wjQttC+7XmnadMZ366PnvTboaft0eryUNKv9G2LCAVvAPg/AHKVuj4RxQn5PNnhRXRc8+IvG8RW7r592X39d1Zx9zMMISQtZKqgmkhxoX4P6ZtTZeJATVPFhNmtmZVGpQcYGuyVFiwIuRfPCof26Do3KtqwvSGdo9fg9lvFJtdoLDmMUYEPTRXxOng51PG8MQrap7gf01ruvvL/XI4U+vWeBUSq5Tvr4UitKiZ58yvZ1OAFcxHoQIs0EsaENyAt45XaXVpMHjqy8B/tEjJ+IX9tExNU2hkNq6l+X1lBJA4GrPmHT+aC2AcIxH2US+MVCLU1lklAGidlXwl+GquRn75jsr8DXrsyjnQc53NPHfmKA8UONGhCHC8w7u52oMSXmS0GVVBtGwhHu9E3Vd/aAy7jxptd+Au5Qwb7VlZ+pc3xWYDwuowJWbqEIBsUJ5lGDrjovlpSU1p7+/yIE5Vm9/DTQrYoGJfTGm8tl+e2XFbulTU2cEK31CV/tX8rrEsWygWFTmbwXx1O2lJ6sgo2+ahZt1KwlIsOwLgibuq5UEncIdrzMeyawOMBF7jvhgIffDqoXp1dpO7CLF8GbAeex6mbehAZiWH3ogOxn3EIoRbDhwyP6kg3VoLjQh1Uuus6t9YIKlPxECtLSLi2z7OunD9kx2Flp5zahyhmzFMjlW5eIcZY2oZP2Q9WsmE8vN0IP/OvJkr/ZtdXqFu9VQwShgyVYfc9y5XH3ekghyn4qBbY7wecIbCskZMTQb5Zv+nH/vKFaFf5myHWVZaBgzfcFupwC++wi2PZjV/gSkCCORf9i/fWTn86oujbkRZoHGK5vAvm9RvoXN//U17PvZ1FCTsgagHG2F6gN1PMR0/mXXeBfC3IwExmwYJRnSMlfMb3pCoB4tOVb0FupEeQh1pKeC0jE6MBUGCSqGSIb3DQEJFDEIHgYAcgBrAGkwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQyOTAxMzQ0NjCCA/EGCSqGSIb3DQEHBqCCA+IwggPeAgEAMIID1wYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBT+UqUzTOWWGidpDbB825cr4qqJ3wICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEDl+iDGWNFlL+BTqSPV6CRGAggNgFKOn/oURnOS+qpVejzL7XkmdRI1biQoPc3sIWL7tGbwH0izB/y1yoBcFe5kvI2lF+Lgdv+oMiZZU888N9/n0JxIcvhHPDYuGY9fEAmzbLm10BDFUZXCULmJPJWAL1W7kJ4oN8ea3o9M1adpKheQKfVFDU37MLsIbJLfaMyVamAhKiibt8mQoAnzocPzTeg9aEt5LfeNIhnvos/+iYSLbzABzhJPFtoBXYE5Lerue7JRU4a4Dxk26fdf1NnV6wPd6frMvEQthOgKUcxoxvD6tRTb4EVvIpun3qQ5DrCsis9pn10Gr9Vv9TJXSpYAV5oPHt1DiHxDuTCNIpbS5QCzgSQI79LN5x03Q2qNTuPGaoOpZbvYds2SLen2IcWGIZ1fkINp9fhSeCV/dRS88eFFdfOlQWvkM9zKBesZ0a6dgsFSTtLJu0ZzJEgkFrKbK83gdXj3ZbwPQy88le4ee5OBliHHgBlckcYbdv0jkyCUa7QWiztSpKvukyNc8QNBfkW/xIWOQdn6swfmDQttniPJOiuaOXcaP8Ik+lrs4woVLuVPRyaQnUZICKYGo7mONgNnaxAgkf9QynYDqzCA65b1iF4THigSfDzIxZZHS+ALtwjm5FUzZutpCtfAXkQ6qL83zlvkGNW9/5p998M77f7//P4m9bKEM08eSGSpXnfwiPuAwX42qinICocv8Zt6IV40BS0fDNGdd2IeeHV7mRzpf+2ds8272nluIcANWzaNnLhrf2UdS03KQWoe8vObcEHFdKLIFpyJBrLqnarHuqSr/a3H8gJ9QtQnZes9RlZnTzsNhXgIZPbwNcF6MMZ3CHNu0rE3ZTLRXgXmQkp/pNLv628cFyXO3hrzxf6ogjSWBftLMioEZgtqEOCD0IDep/aMmvju92m0AI2iFcp1sCclXobX95qm+gp3K2kJ34B6t59LHdpLWBg7iulE6C/TgTrsOzy0TBcBM0XwFbxTRAXk2T/aSB40DcAQH2m7m8GnitZZXEttAflK20cuWI2vNDL7m+lwxyVOOA7X0rASwNi4es9MsYf9QQsG+8FebNR73lgpRjJwQCU7pdVW09263YJ/kttG3+gFQhwSNmBbPgZ9TRkrXBiAHnOJQCicXyW62oOh4BOluSA3AAH7LTc94C5zNME0wMTANBglghkgBZQMEAgEFAAQgts11nkkZwSYqI0brddqL0/yZWZqQwfhs+zH21eUrYXAEFCk0nIY+rTje1h+6btVRbQANWqH4AgInEA=="
    }
}
