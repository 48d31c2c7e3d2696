/*
 * Resolves each file name against the directory from the Provider, which is fetched again on every
 * call, and reads or writes the whole file at once.
 */
package com.calvotro.payment.data.file

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider

/**
 * Reads, writes and deletes files in the injected storage directory.
 */
class FileStore @Inject constructor(private val storageDirectory: Provider<File>) {

    /**
     * Returns false when the file does not exist or cannot be removed, as File.delete does.
     */
    fun deleteFile(fileName: String): Boolean {
        val file = File(storageDirectory.get(), fileName)
        return file.delete()
    }

    @Throws(FileNotFoundException::class)
    fun writeFile(fileName: String, data: ByteArray) {
        // FileOutputStream creates the file or truncates an existing one, and a missing directory
        // throws FileNotFoundException. use closes the stream even if the write fails.
        val file = File(storageDirectory.get(), fileName)
        val writer = FileOutputStream(file)
        writer.use {
            writer.write(data)
            writer.flush()
        }
    }

    @Throws(IOException::class)
    fun readFile(fileName: String): ByteArray {
        // The whole file is read into memory. The stream is closed on success, and also on
        // IOException before the exception is rethrown.
        var stream: FileInputStream? = null
        try {
            val file = File(storageDirectory.get(), fileName)
            stream = FileInputStream(file)
            val bytes = stream.readBytes()
            stream.close()
            return bytes
        } catch (e: IOException) {
            stream?.close()
            throw e
        }
    }
}
