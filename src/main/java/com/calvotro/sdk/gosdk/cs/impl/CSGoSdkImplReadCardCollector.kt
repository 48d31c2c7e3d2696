/*
 * Starts a card read on impl's payment manager and turns each reader callback into a ReadCardState
 * passed to emitState. Progress callbacks are forwarded unchanged, while reader errors and general
 * errors first clear chargeCardReaderIsInflight and then emit an error state. On completion the
 * same flag is cleared, and the card details get the connected reader's serial number. The card is
 * then tokenized, and a completion state is emitted carrying the token, the decoded cardholder and
 * application names, the expiry and a masked card number. Both flags touched here live on impl
 * rather than being returned to the caller.
 */
package com.calvotro.sdk.gosdk.cs.impl

import com.calvotro.core.emv.util.ByteEncoder
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.toCloverError
import com.calvotro.sdk.gosdk.cs.toCloverTransactionError
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException
import timber.log.Timber

internal suspend fun readCardCollector(
    impl: CSGoSdkImpl,
    emitState: (ReadCardState) -> Unit,
) {
    // Set before readCard is called; nothing in this function sets it back to false.
    impl.isCancellable.value = true
    impl.paymentManager.readCard(
        onProgress = {
            Timber.d("ReadCard: onReadCardProgress: $it")
            emitState(ReadCardState.OnReadCardProgress(it))
        },
        onCardReaderError = {
            Timber.d("ReadCard: onCardReaderError: $it")
            impl.chargeCardReaderIsInflight.value = false
            emitState(ReadCardState.OnReadCardError(it))
        },
        onError = {
            Timber.d("ReadCard: onError: $it")
            impl.chargeCardReaderIsInflight.value = false
            emitState(ReadCardState.OnReadCardError(it.toCloverTransactionError()))
        },
        onReadCardComplete = {
            Timber.d("onReadCardComplete: $it")
            impl.chargeCardReaderIsInflight.value = false
            runBlocking {
                // runBlocking holds the calling thread until tokenization and emission finish.
                // HttpException and any other failure become an error state.
                try {
                    // The serial comes from the single item of the connected-reader stream. If
                    // that stream fails, catch only logs the error and the flow completes empty,
                    // so single throws and the Exception branch below emits an error state.
                    it.cardDetails.deviceSerial =
                        impl.cardReaderManager.getConnectedReader().asFlow()
                            .catch { ex -> Timber.e(ex) }
                            .single().serialNo
                    // Tokenization receives the card data with deviceSerial already filled in, so
                    // the serial lookup must stay before this call.
                    val tokenizedCard = impl.tokenizeCard.execute(it)
                    // Missing ICC fields default to empty strings, so the completion state is
                    // built without nulls.
                    val cardHolderName = it.cardDetails.transactionData.iccCardholderName ?: ""
                    val iccApplicationPreferredName =
                        it.cardDetails.transactionData.iccApplicationLabel ?: ""
                    val iccApplicationExpirationDate =
                        it.cardDetails.transactionData.iccApplicationExpirationDate ?: ""
                    // Only first4 and last4 from the card details feed the mask.
                    val maskedCardNumber =
                        impl.buildMaskedCardNumber(
                            it.cardDetails.first4,
                            it.cardDetails.last4,
                        )
                    // Each ICC text field (name, label) is hex, decoded by ByteEncoder and the
                    // result is read back as UTF-8.
                    emitState(
                        ReadCardState.OnReadCardComplete(
                            token = tokenizedCard,
                            cardholderName = String(
                                ByteEncoder.decodeHex(
                                    cardHolderName,
                                ),
                                Charsets.UTF_8,
                            ),
                            applicationPreferredName = String(
                                ByteEncoder.decodeHex(
                                    iccApplicationPreferredName,
                                ),
                                Charsets.UTF_8,
                            ),
                            // The expiry is digits (YYMMDD), not text: it is handed on as read.
                            applicationExpirationDate = iccApplicationExpirationDate,
                            maskedCardNumber = maskedCardNumber,
                        ),
                    )
                } catch (ex: HttpException) {
                    // HTTP failures are mapped through toCloverError and are not logged. Every
                    // other exception is logged and mapped through toCloverTransactionError
                    // instead.
                    emitState(
                        ReadCardState.OnReadCardError(
                            ex.toCloverError(),
                        ),
                    )
                } catch (ex: Exception) {
                    Timber.e(ex)
                    emitState(
                        ReadCardState.OnReadCardError(
                            ex.toCloverTransactionError(),
                        ),
                    )
                }
            }
        },
    )
}
