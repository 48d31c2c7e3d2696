/*
 * Logger for OkHttp's logging interceptor that rewrites messages starting with a brace as indented
 * JSON, then logs at debug level; other lines are logged unchanged.
 */
package com.calvotro.sdk.gosdk.cs.net

import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

/**
 * Http logging interceptor which writes the JSON string with pretty print and indent format.
 */
class JsonLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        var jsonString = message
        // Only a leading '{' triggers parsing, so JSON arrays and header lines pass through as-is.
        if (jsonString.startsWith("{")) {
            val objectMapper = ObjectMapper()
            try {
                val json = objectMapper.readValue(
                    jsonString,
                    Object::class.java
                )
                jsonString = objectMapper
                    .writerWithDefaultPrettyPrinter()
                    .writeValueAsString(json)
            } catch (e: IOException) {
                // On a parse failure the raw message is logged as an error and is not logged again
                // at debug.
                Timber.e(e, message)
                return
            }
        }
        Timber.d(jsonString)
    }
}
