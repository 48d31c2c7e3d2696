/*
 * Checks the SDK's rules one unit at a time, without a reader. Tokenizing runs through a network
 * stack assembled from NetworkModule's providers against a local gateway. The other tests cover
 * error mapping, the weekly secure board clock check, parcelling a ping result, matching readers
 * by name, and the forced update's filter and status mapper. Preferences and environment settings
 * are built fresh from the Robolectric application context. The gateway starts with each test
 * instance, and tearDown stops it and clears its URL property.
 */
package com.calvotro.sdk.gosdk.cs

import android.content.Context
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.sdk.gosdk.cs.di.DataUtilityModule
import com.calvotro.sdk.gosdk.cs.di.NetworkModule
import com.calvotro.sdk.gosdk.cs.di.ServiceModule
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.sdk.gosdk.cs.model.BaseAddress
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.Environment
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails
import com.calvotro.sdk.gosdk.cs.model.PaymentError
import com.calvotro.sdk.gosdk.cs.model.PingResult
import com.calvotro.sdk.gosdk.cs.model.ReaderError
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.model.RequestCancelledException
import com.calvotro.sdk.gosdk.cs.model.ServerStatus
import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime
import com.calvotro.sdk.gosdk.cs.usecase.TokenizeCard
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import com.calvotro.sdk.gosdk.model.CSCloverCardError
import com.calvotro.sdk.gosdk.model.CSCloverGenericError
import com.calvotro.sdk.gosdk.model.CSCloverNetworkError
import com.calvotro.sdk.gosdk.model.CSCloverReaderError
import com.calvotro.sdk.gosdk.model.CSCloverTransactionError
import com.calvotro.sdk.gosdk.model.CardErrorCode as SdkCardErrorCode
import com.calvotro.sdk.gosdk.model.GenericErrorCode
import com.calvotro.sdk.gosdk.model.NetworkErrorCode
import com.calvotro.sdk.gosdk.model.ReaderErrorCode
import com.calvotro.sdk.gosdk.model.Severity
import com.calvotro.sdk.gosdk.model.TransactionErrorCode
import com.calvotro.sdk.v3.pay.PaymentRequestCardDetails
import com.calvotro.sdk.v3.pay.TransactionData
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.PaymentCardRequest
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payments.CardEntryType
import io.reactivex.Observable
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import standin.GoSdkServices

@RunWith(RobolectricTestRunner::class)
class GoSdkRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val gateway = GoSdkServices().start()

    @After
    fun tearDown() {
        gateway.stop()
        System.clearProperty("calvotro.gateway.url")
    }

    /**
     * A new CSEnvironmentUtil for the shop CARDCONNECT address in PROD; the tokenizing test builds
     * one before and one after the gateway property is set.
     */
    private fun environmentUtil() = CSEnvironmentUtil().apply {
        environmentDetails = EnvironmentDetails(BaseAddress.CARDCONNECT, "shop", Environment.PROD)
    }

    /**
     * Both preference stores come from DataUtilityModule's providers, so the clock check below
     * works on Robolectric-backed SharedPreferences.
     */
    private fun preferenceUtil(environmentUtil: CSEnvironmentUtil) = CSPreferenceUtil(environmentUtil).apply {
        sharedPreferences = DataUtilityModule().providesPreferences(context)
        certSharedPreferences = DataUtilityModule().providesCertPreferences(context)
    }

    /**
     * Builds a tokenizing request of the given entry type; the ICC, KSN, SRED and serial values
     * are fixed and the same for every call.
     */
    private fun card(entryType: CardEntryType, track2: String) = PaymentCardRequest().setCardDetails(
        PaymentRequestCardDetails().setEntryType(entryType)
            // The reader's SRED track 2 travels Base64.
            .setTrack2(java.util.Base64.getEncoder().encodeToString(track2.toByteArray())).setDeviceSerial("C600-1")
            .setTransactionData(TransactionData().setIccContainer("9F2608AB").setKsn("FFFF0001").setSred("5F2A020840"))
    )

    /**
     * An HTTP error whose JSON body is the given text; the mapped error takes its message from
     * that body, as the 504 case shows.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun tokenizingGoesToTheGatewaySetByThePropertyAndRefusesABadNumber() = runBlocking {
        // The code's address stays the default; the setting points it at the stand-in.
        assertEquals("https://shop.cardconnect.com/", environmentUtil().cardConnectBaseUrl)
        // Set only after the default address was checked above, so that check sees the address
        // derived from the shop name alone.
        System.setProperty("calvotro.gateway.url", gateway.url)
        val environmentUtil = environmentUtil()
        val network = NetworkModule()
        // The client is assembled by hand from NetworkModule's providers, in their parameter
        // order. The tokenizing call therefore passes through its header interceptor, logging,
        // trust manager, SSL factory, connection spec and certificate pinner.
        val client = network.provideOkHttpClient(
            HeaderInterceptor(network.provideNetworkErrorStrings(context), preferenceUtil(environmentUtil)),
            network.providesLoggingInterceptor(),
            network.provideTrustManagerFactory(context, context.getSharedPreferences("CORE_PAYMENT", 0), environmentUtil),
            network.provideSSLSocketFactory(network.provideTrustManagerFactory(context, context.getSharedPreferences("CORE_PAYMENT", 0), environmentUtil)),
            network.provideConnectionSpec(),
            network.provideCertificatePinner(environmentUtil.getApigeeHost(), preferenceUtil(environmentUtil)),
        )
        val retrofit = network.providesRetrofit(client, network.provideGsonConverterFactory(), network.provideApigeeBaseURL(environmentUtil))
        val tokenizeCard = TokenizeCard(ServiceModule().providesCardSecureService(retrofit, environmentUtil))

        val token = tokenizeCard.execute(card(CardEntryType.EMV_CONTACT, "4111111111111111=2512101"))
        // The token is 16 digits: a leading 9, eleven more digits, then the card's last four,
        // 1111.
        assertTrue(token.matches(Regex("9\\d{11}1111")))
        assertEquals("4111111111111111", gateway.tokens[token])
        // The contactless read uses D instead of = as the track 2 separator, and the same number
        // still yields the same token.
        assertEquals(token, tokenizeCard.execute(card(CardEntryType.EMV_CONTACTLESS, "4111111111111111D2512101")))

        // Only the last digit differs, and the gateway rejects this number.
        val refused = runCatching { tokenizeCard.execute(card(CardEntryType.EMV_CONTACT, "4111111111111112=2512101")) }.exceptionOrNull()
        val error = refused!!.toCloverError() as CSCloverNetworkError
        assertEquals(NetworkErrorCode.BAD_REQUEST, error.code)
        assertTrue(error.message!!.contains("invalid card number"))
        // Only chip reads are tokenized: a swiped card is a fatal processing error.
        val swiped = runCatching { card(CardEntryType.SWIPED, "4111111111111111=2512101").toTokenizeRequest() }.exceptionOrNull()!!
        assertEquals(TransactionErrorCode.PROCESSING_ERROR, (swiped.toCloverError() as CSCloverTransactionError).code)
        assertEquals(Severity.FATAL, (swiped.toCloverError() as CSCloverTransactionError).severity)
    }

    @Test
    fun httpStatusesMapToNetworkErrorsOrAGenericOne() {
        // 504, 409 and 404 each map to their own network code, and the body becomes the message.
        val timeout = httpError(504, "late").toCloverError() as CSCloverNetworkError
        assertEquals(NetworkErrorCode.GATEWAY_TIMEOUT, timeout.code)
        assertEquals("late", timeout.message)
        assertEquals(NetworkErrorCode.CONFLICT, (httpError(409, "{}").toCloverError() as CSCloverNetworkError).code)
        assertEquals(NetworkErrorCode.NOT_FOUND, (httpError(404, "{}").toCloverError() as CSCloverNetworkError).code)
        // A status with no network code, such as 502, falls back to a generic UNKNOWN whose
        // message starts with the status number.
        val unknown = httpError(502, "bad gateway").toCloverError() as CSCloverGenericError
        assertEquals(GenericErrorCode.UNKNOWN, unknown.code)
        assertTrue(unknown.message!!.startsWith("Unknown Network Error: 502"))
        assertEquals(GenericErrorCode.UNKNOWN, (IllegalStateException("x").toCloverError() as CSCloverGenericError).code)
    }

    @Test
    fun transactionErrorsKeepAPaymentErrorsOwnAndMakeOthersFatal() {
        // Cancellation maps to one shared error instance, so assertSame holds.
        assertSame(RequestCancelledException.genericTransactionError, RequestCancelledException.toCloverTransactionError())
        // Other exceptions become ERROR_GENERAL at FATAL severity and keep their message.
        val general = IllegalStateException("boom").toCloverTransactionError() as CSCloverTransactionError
        assertEquals(TransactionErrorCode.ERROR_GENERAL, general.code)
        assertEquals(Severity.FATAL, general.severity)
        assertEquals("boom", general.message)
        // A PaymentError is unwrapped: the very error object it holds comes back, checked by
        // identity.
        assertTrue(PaymentError(HasInflightChargeCardReaderRequestError).toCloverTransactionError() === HasInflightChargeCardReaderRequestError)
    }

    @Test
    fun readerErrorCodesMapToTheSdkKinds() {
        // Wraps one reader code in a ScanError with message m, at ERROR unless a severity is
        // given, then maps it.
        fun map(code: CardErrorCode, severity: ErrorSeverity = ErrorSeverity.ERROR) =
            ScanError().setErrorCode(code).setMessage("m").setSeverity(severity).toCloverError()

        // One card error code can land in any of the SDK's kinds, whether card, transaction,
        // network or reader error, as the cases below show.
        assertEquals(SdkCardErrorCode.CALL_YOUR_BANK, (map(CardErrorCode.CALL_YOUR_BANK) as CSCloverCardError).code)
        assertEquals(Severity.ERROR, map(CardErrorCode.CALL_YOUR_BANK).severity)
        // Any severity but ERROR becomes FATAL.
        assertEquals(Severity.FATAL, map(CardErrorCode.DECLINED, ErrorSeverity.FATAL).severity)
        assertEquals(TransactionErrorCode.DECLINED, (map(CardErrorCode.DECLINED) as CSCloverTransactionError).code)
        // The names need not match: ERROR_SECURE_BOARD becomes ERROR_SECURE_BOARD_CONN_FAILED,
        // CANNOT_READ_CARD becomes CARD_ERROR and ERROR_USE_OTHER_CARD becomes NOT_ACCEPTED.
        assertEquals(TransactionErrorCode.ERROR_SECURE_BOARD_CONN_FAILED, (map(CardErrorCode.ERROR_SECURE_BOARD) as CSCloverTransactionError).code)
        assertEquals(TransactionErrorCode.CARD_ERROR, (map(CardErrorCode.CANNOT_READ_CARD) as CSCloverTransactionError).code)
        assertEquals(TransactionErrorCode.NOT_ACCEPTED, (map(CardErrorCode.ERROR_USE_OTHER_CARD) as CSCloverTransactionError).code)
        assertEquals(NetworkErrorCode.SERVER_ERROR, (map(CardErrorCode.SERVER_DECLINED) as CSCloverNetworkError).code)
        assertEquals(ReaderErrorCode.READER_TAMPERED, (map(CardErrorCode.TAMPERED) as CSCloverReaderError).code)
        // The reader's own errors go through the same table, always at ERROR; a timeout has no SDK code.
        val lowBattery = PaymentConverter.mapReaderError(ReaderError(ReaderError.ErrorType.LOW_BATTERY, "charge")).toCloverError()
        assertEquals(ReaderErrorCode.READER_BATTERY_TOO_LOW, (lowBattery as CSCloverReaderError).code)
        assertEquals("charge", lowBattery.message)
        // A null message is accepted, and the timeout ends up as generic UNKNOWN, still at ERROR.
        val timeout = PaymentConverter.mapReaderError(ReaderError(ReaderError.ErrorType.READER_TIMEOUT, null)).toCloverError()
        assertEquals(GenericErrorCode.UNKNOWN, (timeout as CSCloverGenericError).code)
        assertEquals(Severity.ERROR, timeout.severity)
        val firmware = PaymentConverter.mapReaderError(ReaderError(ReaderError.ErrorType.FIRMWARE_UPDATE_FAILED, null)).toCloverError()
        assertEquals(TransactionErrorCode.ERROR_NOT_DEFINED, (firmware as CSCloverTransactionError).code)
    }

    @Test
    fun secureBoardTimeIsDueWhenNeverSetOrAWeekOld() = runBlocking {
        val preferences = preferenceUtil(environmentUtil())
        val required = IsSecureBoardTimeUpdateRequired(preferences)
        val save = SaveSBLastUpdatedTime(preferences)
        // No time has been saved for this address yet, so an update is due.
        assertTrue(required.execute("AA:BB"))
        save.execute(SaveSBLastUpdatedTime.Params("AA:BB", Date()))
        assertFalse(required.execute("AA:BB"))
        // Kept per reader.
        assertTrue(required.execute("CC:DD"))
        save.execute(SaveSBLastUpdatedTime.Params("AA:BB", Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7) + 60_000)))
        assertFalse(required.execute("AA:BB"))
        // Seven days old at save time, and a few milliseconds more by the check, counts as due,
        // while one minute younger did not.
        save.execute(SaveSBLastUpdatedTime.Params("AA:BB", Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))))
        assertTrue(required.execute("AA:BB"))
    }

    @Test
    fun aPingResultReadsBackFromAParcel() {
        val ping = PingResult(ServerStatus("https://cos", "UP"), listOf(ServerStatus("https://auth", "DOWN")))
        // setDataPosition(0) rewinds after writing; without it the read would start at the end of
        // the data.
        val parcel = Parcel.obtain().apply { writeParcelable(ping, 0); setDataPosition(0) }
        assertEquals(ping, parcel.readParcelable<PingResult>(PingResult::class.java.classLoader))
    }

    @Test
    fun aScannedReaderMatchesOnTheLastSixCharactersOfTheName() {
        fun reader(name: String) = ReaderInfo.createTeaLeafReaderType("00:11:22:33:44:55", name)
        // The matcher is built from one reader and called as a function on each candidate.
        val matcher = BluetoothNameMatcher(reader("Clover Go 3 A1B2C3"))
        // The prefixes differ but the last six characters, A1B2C3, are the same, so this is a
        // match.
        assertTrue(matcher(reader("C600-A1B2C3")))
        assertFalse(matcher(reader("Clover Go 3 A1B2C4")))
        // A name shorter than six characters still matches a longer name ending in it.
        assertTrue(BluetoothNameMatcher(reader("C3"))(reader("Tealeaf C3")))
    }

    @Test
    fun theForcedSecureBoardUpdateAppliesToBleSessionsOnlyAndEndsReady() {
        // A minimal session whose header carries only the connection type; encryptPayload returns
        // its input unchanged.
        fun session(type: ConnectionInfo.ConnectionType?) = object : SessionContext {
            override suspend fun encryptPayload(payload: ByteArray) = payload
            override val header = ConnectionInfo(type)
        }
        // A BLE session passes the filter, and a session with no connection type does not.
        assertTrue(ForceUpdateSb565Filter(session(ConnectionInfo.ConnectionType.BLE)))
        assertFalse(ForceUpdateSb565Filter(session(null)))
        // Its progress is the board's firmware progress, and its completion makes the reader ready again.
        val info = ReaderInfo.createTeaLeafReaderType("00:11:22:33:44:55", "Clover Go 3 A1B2C3")
        // Runs the mapper on one progress step and collects everything it emits; percent defaults
        // to -1 when a case passes none.
        fun statuses(step: ProcessUpdate.ProcessStep, percent: Int = -1) =
            Observable.wrap(ForceUpdateStatusMapper(info)(ProcessUpdate.ProgressInfo(step, percent))).toList().blockingGet()
        assertEquals(listOf(CardReaderStatus.SpFirmwareUpdateInProgress(40)), statuses(ProcessUpdate.ProcessStep.PROCESS_UPDATE, 40))
        // Completion emits two statuses in order: UpdateComplete, then Ready for the same reader
        // info.
        assertEquals(listOf(CardReaderStatus.UpdateComplete, CardReaderStatus.Ready(info)), statuses(ProcessUpdate.ProcessStep.PROCESS_COMPLETED))
    }
}
