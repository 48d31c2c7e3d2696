/*
 * Stores the merchant properties CloverResponse as JSON in a FileStore file. load turns every
 * IOException into a CacheLoadException, so callers see one failure type, while save lets
 * serialization and file errors propagate.
 */
package com.calvotro.payment.data.cache2

import com.calvotro.common.logging.Logger2
import com.calvotro.payment.api.error.CacheLoadException
import com.calvotro.payment.data.file.FileStore
import com.calvotro.payment.data.network.model.CloverResponse
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.FileNotFoundException
import java.io.IOException
import javax.inject.Inject

class MerchantPropertiesStore @Inject constructor(
    private val fileStore: FileStore,
    private val objectMapper: ObjectMapper
) {

    @Throws(CacheLoadException::class)
    fun load(): CloverResponse = try {
        objectMapper.readValue(fileStore.readFile(FILE_NAME), CloverResponse::class.java)
    } catch (e: IOException) {
        // Jackson parse and mapping errors mean the file was read but its content does not fit
        // CloverResponse, and they are logged only as warnings; other I/O failures are logged as
        // errors.
        if (e is JsonParseException || e is JsonMappingException) {
            Logger2.logWarning(this, e, "parsing of Merchant Properties from cache failed")
        } else {
            Logger2.logError(this, e, "fetch Merchant Properties from cache failed")
        }
        // The original exception reaches only the log, not the thrown CacheLoadException, which
        // names just the cache that failed.
        throw CacheLoadException("Merchant Properties")
    }

    @Throws(JsonProcessingException::class, FileNotFoundException::class)
    fun save(data: CloverResponse) {
        // Deleting first means a failure in writeValueAsBytes or writeFile leaves the previous
        // properties already removed.
        fileStore.deleteFile(FILE_NAME)
        val bytes = objectMapper.writeValueAsBytes(data)
        fileStore.writeFile(FILE_NAME, bytes)
        Logger2.logInfo(fileStore, "delete and re-write merchant properties file with merchant name: " + data.name)
    }

    companion object {
        const val FILE_NAME = "merchant_properties.json"
    }
}
