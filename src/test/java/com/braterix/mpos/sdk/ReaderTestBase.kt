package com.braterix.mpos.sdk

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.models.MerchantData
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import standin.BraterixApi
import standin.EasyLinkReader
import standin.RkiHost

/**
 * A paired reader stand-in on the Bluetooth link, the Braterix API and the key host on 127.0.0.1.
 */
abstract class ReaderTestBase {
    protected lateinit var context: Context
    protected lateinit var reader: EasyLinkReader
    protected lateinit var api: BraterixApi
    protected lateinit var rki: RkiHost

    @Before
    fun startStandIns() {
        context = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = ShadowBluetoothDevice.newInstance(ADDRESS)
        shadowOf(device).setName(NAME)
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        // The socket's UUID is random, so only the shadow socket's streams matter: what the SDK
        // writes goes to the reader's sink, and what the reader writes back is fed to the SDK's
        // input.
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()))
        reader = EasyLinkReader(socket.outputStreamSink, socket.inputStreamFeeder, NAME).also { it.start() }
        api = BraterixApi(mapOf(USER to PASSWORD), setOf(MERCHANT)).start()
        rki = RkiHost(setOf(NAME)).start()
        // These are set in every setup, so they are in place before any test builds an
        // MPOSBraterix. The API URL serves both the card-present and the general endpoints.
        System.setProperty("braterix.cardpresent.url", api.url)
        System.setProperty("braterix.api.url", api.url)
        System.setProperty("braterix.rki.host", "127.0.0.1")
        System.setProperty("braterix.rki.port", rki.port.toString())
        System.setProperty("braterix.datadog.url", "http://127.0.0.1:9/")
    }

    @After
    fun stopStandIns() {
        reader.stop()
        api.stop()
        rki.stop()
    }

    /**
     * Builds an unconnected SDK instance for MERCHANT, signed in as USER. QA is the default
     * environment; a test passes another one to change how connect behaves.
     */
    protected fun mpos(env: EnvEnum = EnvEnum.QA) =
        MPOSBraterix(context, MerchantData(MERCHANT, "MID-1", "DEVICE-1", env = env, userId = USER, password = PASSWORD))

    /**
     * Connects to the bonded reader and blocks until a callback arrives (up to 60 s). It fails the
     * test if the connection does not succeed, and the collected error messages become the failure
     * text.
     */
    protected fun connected(env: EnvEnum = EnvEnum.QA): MPOSBraterix = mpos(env).also {
        val cb = ConnectionRecorder()
        it.connect(NAME, ADDRESS, cb)
        cb.await()
        assertTrue(cb.errors.toString(), cb.succeeded)
    }

    /**
     * The first onSuccess or onError releases the latch, since its count is one; later calls are
     * still recorded but no longer affect await. onProcessing only collects step messages.
     */
    class ConnectionRecorder : MPOSConnectionCallback {
        val steps = CopyOnWriteArrayList<String>()
        val errors = CopyOnWriteArrayList<String>()
        /**
         * Callbacks may arrive on SDK threads, so the flags are volatile and the lists are
         * copy-on-write.
         */
        @Volatile var succeeded = false
        private val done = CountDownLatch(1)

        override fun onSuccess() { succeeded = true; done.countDown() }
        override fun onError(errorMessage: String) { errors += errorMessage; done.countDown() }
        override fun onProcessing(currentStepMessage: String) { steps += currentStepMessage }
        fun await() = assertTrue("no result", done.await(60, TimeUnit.SECONDS))
    }

    /**
     * A single object serves as both the transaction and the EMV-processing callback, so one
     * onProcessing collects steps from both.
     */
    class TransactionRecorder : MPOSTransactionCallback, MPOSEMVProcessingCallback {
        val steps = CopyOnWriteArrayList<String>()
        @Volatile var result: com.braterix.mpos.models.TransactionResult? = null
        @Volatile var error: String? = null
        private val done = CountDownLatch(1)

        override fun onSuccess(result: com.braterix.mpos.models.TransactionResult) { this.result = result; done.countDown() }
        /**
         * Only the first error is kept, so a follow-up error cannot hide the one that caused the
         * failure.
         */
        override fun onError(errorMessage: String) { if (error == null) error = errorMessage; done.countDown() }
        override fun onProcessing(currentStepMessage: String) { steps += currentStepMessage }
        fun await() = assertTrue("no result", done.await(60, TimeUnit.SECONDS))
    }

    companion object {
        const val ADDRESS = "00:11:22:33:44:55"
        const val NAME = "D135-0001"
        const val MERCHANT = "MERCHANT-1"
        const val USER = "merchant-user"
        const val PASSWORD = "secret"
        const val VISA = "4111111111111111"
    }
}
