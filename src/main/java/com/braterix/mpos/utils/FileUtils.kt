/*
 * Converts between byte arrays and uppercase hex strings and offers file helpers: create a
 * directory, delete a file, and copy an asset to a path with mode 744. The object holds no state
 * besides the hex digit table.
 */
package com.braterix.mpos.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

internal object FileUtils {
    /**
     * Indexed by a 4-bit value from 0 to 15, so output letters are always uppercase.
     */
    private val hexDigits = charArrayOf(
        '0', '1', '2', '3', '4',
        '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'
    )

    fun toHexString(b: ByteArray?): String? {
        if (b == null) return null

        val sb = StringBuilder(b.size * 2)
        for (value in b) {
            // Masking turns a signed byte such as -1 into 255, so "ushr 4" gives 15 and the byte
            // prints as "FF".
            val v = value.toInt() and 0xFF
            sb.append(hexDigits[v ushr 4])
            sb.append(hexDigits[v and 0xF])
        }
        return sb.toString()
    }

    fun toBytes(hex: String): ByteArray = hexToBytes(hex)

    fun toHex(b: ByteArray): String? = toHexString(b)

    fun createDirectory(folderPath: String) {
        val folder = File(folderPath)
        if (!folder.exists()) {
            // mkdirs also creates any missing parent directories.
            folder.mkdirs()
        }
    }

    /**
     * 功能：Hex字符串转byte数组(0x31,0x32....==>>31 32..)<br></br>
     * 输入：asc:Hex的ASCII码（0x31,0x32,0x41,....）<br></br>
     * 输出：Hex字符串对应的byte码，如上例输出为：0x12,0xAB...<br></br>
     */
    fun hexToBytes(_asc: String): ByteArray {
        var asc = _asc

        val len = asc.length
        val mod = len % 2

        // An odd length is left-padded with '0', e.g. "ABC" becomes "0ABC" and yields bytes 0x0A,
        // 0xBC.
        if (mod != 0) {
            asc = "0$asc"
        }

        val bytes: ByteArray
        // An empty string yields a zero-length array.
        if (asc.length >= 2) {
            bytes = ByteArray(asc.length / 2)
        } else {
            bytes = ByteArray(asc.length)
        }
        val ascii = asc.toByteArray()
        var j = 0
        var k = 0

        while (j < asc.length / 2) {
            var high = (ascii[k].toInt())
            // Letters map to their offset from 'a' or 'A' plus 10 and other characters to their
            // offset from '0'; e.g. 'b' (98) gives 11.
            when (high) {
                in 'a'.code..'z'.code -> high = high - 97 + 10
                in 'A'.code..'Z'.code -> high = high - 65 + 10
                else -> high = high - 48
            }
            high = high shl 4

            k++

            var low = (ascii[k].toInt())
            when (low) {
                in 'a'.code..'z'.code -> low = low - 97 + 10
                in 'A'.code..'Z'.code -> low = low - 65 + 10
                else -> low = low - 48
            }


            k++
            bytes[j] = (high + low).toByte()
            j++
        }
        return bytes
    }


    fun deleteFile(filePath: String) {
        val file = File(filePath)

        if (file.exists()) {
            file.delete()
        }
    }

    private fun chmod(file: File, mode: String) {
        // Runs the system chmod as a child process; finally destroys it even if waitFor is
        // interrupted.
        val p = Runtime.getRuntime().exec(arrayOf("chmod", mode, file.path))
        try {
            p.waitFor()
        } finally {
            p.destroy()
        }
    }


    /**
     * Function:Copy the files from the assets directory to the other directory.<br></br>
     * Input:ctx - Context the current context <br></br>
     * strAssetsFilePath - String the file of assets dir<br></br>
     * strDesFilePath - String dest file dir<br></br>
     * Output:Description if successfully return FileStatus.SUCCEED, else return
     * FileStatus.FAILED<br></br>
     */
    fun copyAsset(ctx: Context, strAssetsFilePath: String, strDesFilePath: String): FileStatus {
        println("ASSERT/$strAssetsFilePath $strDesFilePath")

        var isIn: InputStream? = null
        var osOut: OutputStream? = null
        var file: File? = null

        try {
            isIn = ctx.getAssets().open(strAssetsFilePath)
            var size = 0
            // The size is used only for the printed line, not for the copy.
            size = isIn.available()

            println("AssetsFilePath:" + strAssetsFilePath + " FileSize:" + size)
            println("strDesFilePath:$strDesFilePath")


            file = File(strDesFilePath)
            // Both branches leave a fresh empty file with mode 744 before writing, whether or not
            // one existed.
            if (!file.exists()) {
                file.createNewFile()
                chmod(file, "744")
            } else {
                file.delete()
                file = File(strDesFilePath)
                file.createNewFile()
                chmod(file, "744")
            }

            osOut = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var byteCount: Int = 0

            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((isIn.read(buffer)).also { byteCount = it } > 0) {

                osOut.write(buffer, 0, byteCount)
            }

            osOut.close()
            isIn.close()

            return FileStatus.SUCCEED
        } catch (ex: Exception) {
            // On any failure the partial destination file is deleted before the streams are closed
            // and FAILED is returned.
            if (file != null) {
                file.delete()
            }
            osOut?.close()
            isIn?.close()

            ex.printStackTrace()

            return FileStatus.FAILED
        }
    }
}
