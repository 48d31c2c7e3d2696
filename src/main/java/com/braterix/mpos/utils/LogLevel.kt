/*
 * Four log severities, in declaration order from DEBUG up to ERROR.
 */
package com.braterix.mpos.utils

enum class LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
