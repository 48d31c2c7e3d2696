/*
 * Checks that a PaymentProcessingConfig keeps its content through its JSON text and through an
 * Android Parcel, which Robolectric supplies. config() builds one fixed instance with chained
 * setters, and assertSameContent checks each field of a copy, including an offlineMaxRetries that
 * was never set and a second message item that has no condition. The other tests cover a setter
 * replacing a value already read, an unknown enum name and a numeric string, and text that is not
 * a JSON object.
 */
package com.calvotro.common.payments

import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentProcessingConfigTest {

    /**
     * Each setter returns the config, so the calls chain; the second MessageItem gets only a path.
     */
    private fun config() = PaymentProcessingConfig()
        .setIdentification("acq-1")
        .setOnlineTxFinancialCapture(OnlineTxFinancialCapture.BATCH)
        .setOnlineTxCompletionExchangePolicy(ExchangePolicy.AS_SOON_AS_POSSIBLE)
        .setOnlineMaxRetries(3)
        .setCompleteDeclinedOnlineTx(true)
        .setMessageItems(listOf(
            MessageItem().setPath("receipt.footer").setCondition(MessageItemCondition.MANDATORY).setValue("Thanks"),
            MessageItem().setPath("receipt.header")))

    private fun assertSameContent(copy: PaymentProcessingConfig) {
        assertEquals("acq-1", copy.identification)
        assertEquals(OnlineTxFinancialCapture.BATCH, copy.onlineTxFinancialCapture)
        assertEquals(ExchangePolicy.AS_SOON_AS_POSSIBLE, copy.onlineTxCompletionExchangePolicy)
        assertEquals(3, copy.onlineMaxRetries)
        assertEquals(true, copy.completeDeclinedOnlineTx)
        // offlineMaxRetries is never set, so both copies must read it as null rather than as a
        // default.
        assertNull(copy.offlineMaxRetries)
        assertEquals(listOf("receipt.footer", "receipt.header"), copy.messageItems.map { it.path })
        assertEquals(MessageItemCondition.MANDATORY, copy.messageItems[0].condition)
        assertNull(copy.messageItems[1].condition)
    }

    @Test
    fun `a config survives its JSON text and a parcel`() {
        val original = config()
        assertSameContent(PaymentProcessingConfig(original.jsonObject.toString()))

        val parcel = Parcel.obtain()
        original.writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the first written byte instead of from
        // the end.
        parcel.setDataPosition(0)
        assertSameContent(PaymentProcessingConfig.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun `a setter replaces the cached value and an unknown enum name reads as null`() {
        val config = config()
        assertEquals(3, config.onlineMaxRetries)
        // The getter has already been read once, so this shows the setter replaces that value.
        config.setOnlineMaxRetries(5)
        assertEquals(5, config.onlineMaxRetries)

        // The enum name is not a known constant and reads as null, while the number given as the
        // string "7" still reads as 7.
        val json = JSONObject("{\"onlineTxFinancialCapture\":\"SOMETIMES\",\"onlineMaxRetries\":\"7\"}")
        val read = PaymentProcessingConfig(json)
        assertNull(read.onlineTxFinancialCapture)
        assertEquals(7, read.onlineMaxRetries)
    }

    @Test(expected = IllegalArgumentException::class)
    fun `text that is not a JSON object is refused`() {
        // A JSON array, though valid JSON, is refused with IllegalArgumentException.
        PaymentProcessingConfig("[1,2]")
    }
}
