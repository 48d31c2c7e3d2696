/*
 * IOException whose message names the file that could not be loaded from cache.
 */
package com.calvotro.payment.api.error

import java.io.IOException

class CacheLoadException(file: String) : IOException("Failed to load $file from cache")
