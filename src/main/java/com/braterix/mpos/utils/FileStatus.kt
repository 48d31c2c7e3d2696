/*
 * Two-valued outcome, SUCCEED or FAILED.
 */
package com.braterix.mpos.utils

enum class FileStatus {
    SUCCEED,
    FAILED
}
