/*
 * Drives the SDK end to end through its public calls, the way an app would. CSGoSdkCreator.create
 * builds it against the reader from ReaderTestBase and two local HTTP servers. The tests then
 * scan, connect, read chip cards, cancel and go through the forced secure board update. Every
 * reader status the SDK emits goes into one shared list, and the tests wait on that list or on the
 * reader's fields through loopUntil. Teardown cancels any read, waits for the secure board to turn
 * off and gives in-flight exchanges a second. It then stops both servers and clears the URL
 * properties.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.bluetooth.device.connection.ReaderTestBase
import com.calvotro.sdk.gosdk.cs.model.BaseAddress
import com.calvotro.sdk.gosdk.cs.model.CSGoSdkCallback
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.Environment
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails
import com.calvotro.sdk.gosdk.cs.model.PaymentProgressEvent
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.model.CSCloverNetworkError
import com.calvotro.sdk.gosdk.model.CSCloverTransactionError
import com.calvotro.sdk.gosdk.model.NetworkErrorCode
import com.calvotro.sdk.gosdk.model.TransactionErrorCode
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GoSdkServices
import standin.PaymentServices

/** The SDK's jobs C1-C5 through CSGoSdkCreator.create, on the reader stand-in and the servers' stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GoSdkJobsTest : ReaderTestBase() {
    /**
     * Both servers start when the test instance is built, so each test method gets its own pair,
     * since JUnit 4 makes a new instance per method.
     */
    private val gateway = GoSdkServices().start()
    private val cloud = PaymentServices().start()
    private lateinit var sdk: CSGoSdk
    /**
     * The list is written from an IO coroutine and read from the test thread, hence a
     * copy-on-write list. It only grows, so later checks see every status since creation.
     */
    private val statuses = CopyOnWriteArrayList<CardReaderStatus>()

    @Before
    fun createSdk() {
        provision(cloud)
        // The URLs are set before create runs, so the SDK built there points at the local servers;
        // the cloud URL loses its trailing slash.
        System.setProperty("calvotro.gateway.url", gateway.url)
        System.setProperty("calvotro.cloud.url", cloud.url.removeSuffix("/"))
        sdk = CSGoSdkCreator.create(CSGoSdkConfiguration.Builder(
            context, reconnectLastConnectedReader = false,
            environmentDetails = EnvironmentDetails(BaseAddress.CARDCONNECT, "shop", Environment.PROD)).build())
        // Collecting starts right after creation and before any connect, which lets the connect
        // test expect Connecting as the first entry.
        CoroutineScope(Dispatchers.IO).launch { sdk.observeCardReaderStatus().collect { statuses.add(it) } }
    }

    @After
    fun endTheSessionAndStopTheServers() {
        // The reader's session ends with its test: a read still in flight is cancelled, and the
        // board goes off once the session closes (its waits would otherwise hold threads on).
        sdk.cancelTransaction()
        loopUntil(Duration.ofMillis(100)) { !reader.secureBoardOn }
        // The exchanges still in flight get their answers.
        val settled = System.currentTimeMillis() + 1000
        // This is a fixed one-second wait: the condition turns true only once that time has
        // passed.
        loopUntil { System.currentTimeMillis() > settled }
        gateway.stop(); cloud.stop()
        System.clearProperty("calvotro.gateway.url"); System.clearProperty("calvotro.cloud.url")
    }

    /**
     * Waits on the scan flow for the first result whose Bluetooth identifier is the test reader's
     * address, skipping any other reader found.
     */
    private fun scanned(): ReaderInfo = io { sdk.scanForReaders().first { it.bluetoothIdentifier == reader.address } }

    private fun connected(): ReaderInfo {
        val info = scanned()
        sdk.connect(info)
        // Returns only after a Ready status is in the list, and every test that reads cards calls
        // this first.
        loopUntil(Duration.ofMillis(100)) { statuses.any { it is CardReaderStatus.Ready } }
        return info
    }

    @Test
    fun scanFindsTheReaderInBothForms() {
        assertEquals(reader.name, scanned().bluetoothName)
        val found = CopyOnWriteArrayList<ReaderInfo>()
        sdk.scanForReaders(null, object : CSGoSdkCallback<ReaderInfo>() {
            override fun onNext(result: ReaderInfo) { found.add(result) }
            override fun onError(e: Throwable) = throw e
        })
        // The callback form must report the same reader that the flow form returned above.
        loopUntil { found.any { it.bluetoothIdentifier == reader.address } }
    }

    @Test
    fun connectReportsEachStepUntilReadyAndDisconnectEndsIt() {
        val info = connected()
        assertEquals(CardReaderStatus.Connecting, statuses.first())
        // Compares first positions, so Connected has to appear before Ready even if either status
        // repeats.
        assertTrue(statuses.indexOfFirst { it is CardReaderStatus.Connected } < statuses.indexOfFirst { it is CardReaderStatus.Ready })
        assertTrue(statuses.any { it is CardReaderStatus.CheckingForUpdate })
        // The setup set the secure board's clock, and left the board off.
        assertTrue(reader.timeBlob != null && !reader.secureBoardOn)
        sdk.disconnect(info)
        loopUntil { statuses.last() is CardReaderStatus.Disconnected }
    }

    @Test
    fun readCardGivesTheTokenNameExpiryAndMaskedNumber() {
        connected()
        reader.cardData = chipCard(0x11)
        val states = io { sdk.readCard().toList() }
        val done = states.last() as ReadCardState.OnReadCardComplete
        // The gateway's token map ties the returned token to the full number; the masked number
        // keeps the first six and the last four digits.
        assertEquals("4111111111111111", gateway.tokens[done.token])
        assertEquals("ANN", done.cardholderName)
        assertEquals("291231", done.applicationExpirationDate)
        assertEquals("411111XXXXXX1111", done.maskedCardNumber)
        // The next read on the same connection starts at once: the reader has the card taken out on
        // its prompt, and the next one goes in.
        val next = CoroutineScope(Dispatchers.IO).async { sdk.readCard().toList() }
        loopUntil { reader.cardData == null }
        reader.cardData = chipCard(0x29)
        val second = io { next.await() }.last() as ReadCardState.OnReadCardComplete
        assertEquals("4111111111111129", gateway.tokens[second.token])
    }

    @Test
    fun aCardTheGatewayRefusesEndsTheReadWithItsError() {
        connected()
        // A number ending 12 is refused by the gateway, so the read ends in BAD_REQUEST and no
        // token is stored.
        reader.cardData = chipCard(0x12)
        val refused = io { sdk.readCard().toList() }.last() as ReadCardState.OnReadCardError
        assertEquals(NetworkErrorCode.BAD_REQUEST, (refused.error as CSCloverNetworkError).code)
        assertTrue(gateway.tokens.isEmpty())
    }

    @Test
    fun aTokenizingThatCannotReachTheGatewayEndsTheReadWithItsError() {
        connected()
        // Stopped only after connecting, so the connection succeeds and just the tokenizing call
        // fails.
        gateway.stop()
        reader.cardData = chipCard(0x11)
        val failed = io { sdk.readCard().toList() }.last() as ReadCardState.OnReadCardError
        assertEquals(TransactionErrorCode.ERROR_GENERAL, (failed.error as CSCloverTransactionError).code)
    }

    /**
     * A chip card's EMV data: its application (4F, label 50), PAN (5A: 41111111111111 and the given
     * last byte), track 2 (57), cardholder name (5F20), expiry (5F24).
     */
    @Test
    fun cancelEndsAReadInProgressWithCancelled() {
        connected()
        val states = CopyOnWriteArrayList<ReadCardState>()
        sdk.readCard(null, object : CSGoSdkCallback<ReadCardState>() {
            override fun onNext(result: ReadCardState) { states.add(result) }
            override fun onError(e: Throwable) = throw e
        })
        // The reader waits for a card.
        loopUntil { ReadCardState.OnReadCardProgress(PaymentProgressEvent.CARD_READER_READY) in states }
        sdk.cancelTransaction()
        loopUntil { states.any { it is ReadCardState.OnReadCardError } }
        val error = (states.last { it is ReadCardState.OnReadCardError } as ReadCardState.OnReadCardError).error
        assertEquals(TransactionErrorCode.CANCELLED, (error as CSCloverTransactionError).code)
    }

    @Test
    fun aSecondReadWhileOneIsInFlightIsRefused() {
        connected()
        // The first read is collected in the background and never awaited; the cancel in teardown
        // ends it.
        CoroutineScope(Dispatchers.IO).launch { sdk.readCard().collect {} }
        // The first read waits for a card.
        loopUntil { ReadCardState.OnReadCardProgress(PaymentProgressEvent.CARD_READER_READY) in sdk.observeReadCardState().replayCache }
        // single() also checks that the refused read emits exactly one state.
        val refused = io { sdk.readCard().toList() }.single() as ReadCardState.OnReadCardError
        assertEquals(TransactionErrorCode.HAS_INFLIGHT_REQUEST, (refused.error as CSCloverTransactionError).code)
    }

    @Test
    fun aSecureBoardOnBuild565IsForcedToUpdate() {
        // Set before connected(), so the connection sees build 565.
        reader.buildVersion = 565
        connected()
        assertTrue(statuses.any { it is CardReaderStatus.SpFirmwareUpdateInProgress })
        assertTrue(statuses.any { it is CardReaderStatus.UpdateComplete })
        // The board runs the bundled image (build 49).
        assertEquals(49, reader.buildVersion)
    }
}
