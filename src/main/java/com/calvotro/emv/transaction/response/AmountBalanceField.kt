package com.calvotro.emv.transaction.response

/**
 * Amount or balance field: a type byte followed by a six-byte value.
 */

class AmountBalanceField(data: ByteArray, indexPos: Int) {
    enum class AmountType {
        AMOUNT, BALANCE
    }

    val type: AmountType
    var value: Long = 0
        private set

    /**
     * This reads seven bytes from indexPos. Type 0x01 means AMOUNT and any other value means
     * BALANCE; it is followed by six big-endian value bytes. For example, 00 00 00 01 02 03 gives
     * 66051.
     */
    init {
        var pos = indexPos
        type = if (data[pos++] == 0x01.toByte()) AmountType.AMOUNT else AmountType.BALANCE
        value = 0
        for (i in 0..5) {
            value = (value shl 8) + (data[pos++].toLong() and 0xffL)
        }
    }
}
