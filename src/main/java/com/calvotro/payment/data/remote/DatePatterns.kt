package com.calvotro.payment.data.remote

import java.util.regex.Pattern

/**
 * Matches build versioning format to see if conversion is required.
 */
class DatePatterns {
    companion object {
        /**
         * One or two digits, then two, then four; callers use matches(), so the whole string must
         * fit.
         */
        val datePattern : Pattern = Pattern.compile("(\\d?\\d).(\\d\\d).(\\d\\d\\d\\d)")
    }
}
