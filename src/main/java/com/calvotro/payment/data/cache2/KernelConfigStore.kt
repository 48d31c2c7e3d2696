/*
 * Persists one KernelConfigResponse as JSON in a FileStore file with a fixed name, using the
 * injected Jackson ObjectMapper in both directions. load logs any IOException from reading or
 * parsing and then rethrows it, while save replaces the whole file.
 */
package com.calvotro.payment.data.cache2

import com.calvotro.common.logging.Logger2
import com.calvotro.payment.data.file.FileStore
import com.calvotro.payment.data.network.model.KernelConfigResponse
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import javax.inject.Inject

class KernelConfigStore @Inject constructor(
    private val fileStore: FileStore,
    private val objectMapper: ObjectMapper
) {
    @Throws(IOException::class)
    fun load(): KernelConfigResponse = try {
        objectMapper.readValue(fileStore.readFile(FILE_NAME), KernelConfigResponse::class.java)
    } catch (e: IOException) {
        Logger2.logDebug(this, e, "exception reading from kernel config file")
        throw e
    }

    fun save(content: KernelConfigResponse) {
        // The old file is deleted before serializing, so if writeValueAsBytes or writeFile throws,
        // the previous content is already gone.
        fileStore.deleteFile(FILE_NAME)
        val bytes = objectMapper.writeValueAsBytes(content)
        fileStore.writeFile(FILE_NAME, bytes)
        Logger2.logInfo(fileStore, "delete and re-write kernel config file")
    }

    companion object {
        const val FILE_NAME = "kernel_config.json"
    }
}
