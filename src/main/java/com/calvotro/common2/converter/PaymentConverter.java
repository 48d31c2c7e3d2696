/*
 * Converts the payment terminal's internal card and payment records into the SDK v3 model objects.
 * There are two public entry points. toCardDetails turns a PaymentCard into request card details
 * and copies any EMV data it carries. toPayment turns the PaymentData held by a CardDataHolder
 * into a Payment, passing sub-records to private helpers for the card transaction, line items, tax
 * rates, refund tax rates, transaction info, print messages and German info. Enums cross from one
 * model to the other by constant name through valueOf(name()). Every method is static and needs no
 * call order; the EXTRA_KEYS array is the only shared state.
 */
package com.calvotro.common2.converter;

import com.calvotro.common.card.CardDataHolder;
import com.calvotro.common.logging.Logger2;
import com.calvotro.core.CardType2;
import com.calvotro.core.EntryType;
import com.calvotro.core.TransactionType2;
import com.calvotro.core.card.AdditionalChargeData;
import com.calvotro.core.card.CardUtils;
import com.calvotro.core.card.CoreCardFunction;
import com.calvotro.core.card.PaymentCard;
import com.calvotro.core.card.PaymentData;
import com.calvotro.core.card.PaymentLineItems;
import com.calvotro.core.card.PlainRequest;
import com.calvotro.core.card.PromotionalMessageData;
import com.calvotro.core.card.SepaElvInfo;
import com.calvotro.core.card.TransactionInfoData;
import com.calvotro.core.model.dcc.DccInfoData;
import com.calvotro.core.model.emi.EmiInfoData;
import com.calvotro.core.emv.data.EmvTransactionData;
import com.calvotro.core.item.ServiceChargeData;
import com.calvotro.core.model.tender.MerchantTenderData;
import com.calvotro.payment.model.ProcessUpdate;
import com.calvotro.payment.model2.TaxService;
import com.calvotro.sdk.JsonMapper;
import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.sdk.v3.base.Tender;
import com.calvotro.sdk.v3.customers.IdentityDocument;
import com.calvotro.sdk.v3.pay.CardFunction;
import com.calvotro.sdk.v3.pay.ErrorCode;
import com.calvotro.sdk.v3.pay.GwTxResult;
import com.calvotro.sdk.v3.pay.PaymentRequestCardDetails;
import com.calvotro.sdk.v3.pay.ServiceCode1;
import com.calvotro.sdk.v3.pay.ServiceCode2;
import com.calvotro.sdk.v3.pay.ServiceCode3;
import com.calvotro.sdk.v3.pay.TransactionData;
import com.calvotro.sdk.v3.pay.TxResult;
import com.calvotro.sdk.v3.payments.AVSResult;
import com.calvotro.sdk.v3.payments.AccountType;
import com.calvotro.sdk.v3.payments.AdditionalChargeAmount;
import com.calvotro.sdk.v3.payments.AdditionalChargeType;
import com.calvotro.sdk.v3.payments.CardEntryType;
import com.calvotro.sdk.v3.payments.CardTransaction;
import com.calvotro.sdk.v3.payments.CardTransactionState;
import com.calvotro.sdk.v3.payments.CardTransactionType;
import com.calvotro.sdk.v3.payments.CardType;
import com.calvotro.sdk.v3.payments.CashAdvanceExtra;
import com.calvotro.sdk.v3.payments.CvmResult;
import com.calvotro.sdk.v3.payments.DCCInfo;
import com.calvotro.sdk.v3.payments.DisplayAndPrintMessage;
import com.calvotro.sdk.v3.payments.GermanInfo;
import com.calvotro.sdk.v3.payments.LineItemPayment;
import com.calvotro.sdk.v3.payments.MessageDestination;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.PaymentEmiInfo;
import com.calvotro.sdk.v3.payments.PaymentTaxRate;
import com.calvotro.sdk.v3.payments.PromotionalMessage;
import com.calvotro.sdk.v3.payments.Refund;
import com.calvotro.sdk.v3.payments.Result;
import com.calvotro.sdk.v3.payments.SelectedService;
import com.calvotro.sdk.v3.payments.SepaElvTransactionInfo;
import com.calvotro.sdk.v3.payments.ServiceChargeAmount;
import com.calvotro.sdk.v3.payments.TaxableAmountRate;
import com.calvotro.sdk.v3.payments.TransactionInfo;
import com.calvotro.sdk.v3.payments.TransactionResult;
import com.calvotro.sdk.v3.payments.TxFormat;
import com.calvotro.sdk.v3.payments.VaultedCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used only through its static methods. Each call builds new target objects and keeps nothing
 * between calls.
 */
public class PaymentConverter {

  // extra keys copied from the card data into the card transaction
  private static String[] EXTRA_KEYS = {"cvmResult",
      "applicationIdentifier",
      "applicationLabel",
      "availableOfflineSpendingAmount",
      "authorizingNetworkName",
      "routingIndicator",
      "signatureIndicator",
      "gerReceiptType",
      "gerConfigProductLabel",
      "gerTransactionType",
      "gerReceiptNumber",
      "gerTraceNumber",
      "gerOldTraceNumber",
      "gerTxDate",
      "gerTxTime",
      "gerCardPan",
      "gerCardSeqNumber",
      "gerExpirationDate",
      "gerCustomerPaymentDOL",
      "gerMerchantPaymentDOL",
      "gerConfigMerchantId",
      "gerHostResponsePrintDataBM60",
      "gerHostResponseAidParBMP53",
      "gerTerminalID",
      "aliPayTransId",
      "buyerUserId",
      "cnyTransAmount",
      "exchangeRate",
      "mac",
      "macKsn",
      "ipgTxId",
      "mid",
      "tid",
      "responseCode",
      "responseMessage",
      "batchNumber",
      "receiptNumber",
      "promotionalMessage",
      "networkTransId",
      "processorReferenceNumber",
      "terminalId",
      "amexServiceEstablishmentNumber",
      "transactionCertificate",
  };

  /**
   * Private so the class cannot be instantiated.
   */
  private PaymentConverter() {
    //hide
  }

  /**
   * Builds new request card details from a PaymentCard, which must be non-null because its fields
   * are read directly. Plain fields are copied as they are. Names, expiration, last four, BIN
   * prefix, DUKPT serial, card type and entry type come from CardUtils. EMV data is copied into a
   * new TransactionData only when the card carries it.
   */
  public static PaymentRequestCardDetails toCardDetails(PaymentCard paymentCard) {
    PaymentRequestCardDetails details = new PaymentRequestCardDetails();

    // Raw and masked track data are both passed through unchanged; neither one is derived from the
    // other here.
    details.setTrack1(paymentCard.track1);
    details.setTrack2(paymentCard.track2);
    details.setTrack3(paymentCard.track3);

    details.setEncrypted(paymentCard.encrypted);
    details.setMaskedTrack1(paymentCard.maskedTrack1);
    details.setMaskedTrack2(paymentCard.maskedTrack2);
    details.setMaskedTrack3(paymentCard.maskedTrack3);

    details.setUniqueToken(paymentCard.uniqueToken);
    details.setPan(paymentCard.pan);
    // CardUtils derives the name parts, expiration and last four from the card, so these may
    // differ from any raw field of the same name.
    details.setFirstName(CardUtils.getFirstName(paymentCard));
    details.setLastName(CardUtils.getLastName(paymentCard));
    details.setCountryCode(paymentCard.countryCode);
    details.setExp(CardUtils.getExpiration(paymentCard));
    details.setStreetAddress(paymentCard.streetAddress);
    details.setZip(paymentCard.zip);
    details.setCvv(paymentCard.cvv);
    details.setLast4(CardUtils.getLast4(paymentCard));

    details.setFirst4(CardUtils.getFirst6(paymentCard));
    details.setDukptSerial(CardUtils.getDukptSerial(paymentCard));
    details.setSwipeStatus(paymentCard.swipeStatus);

    details.setFingerprint(paymentCard.fingerprint);
    details.setDeviceSerial(paymentCard.deviceSerial);

    details.setManualEntered(paymentCard.manualEntered);

    details.setAsync(paymentCard.async);
    // The card type is looked up from the BIN prefix and then mapped by constant name. A null
    // lookup stays null. A name that has no CardType constant makes valueOf throw
    // IllegalArgumentException, which ends the whole conversion.
    CardType2 cardType = CardUtils.getCardType(CardUtils.getFirst6(paymentCard));
    details.setCardType(cardType == null ? null : CardType.valueOf(cardType.name()));
    // The entry type is mapped by name the same way, with the same null and unknown-name behaviour
    // as the card type above.
    EntryType entryType = CardUtils.getEntryType(paymentCard);
    details.setEntryType(entryType == null ? null : CardEntryType.valueOf(entryType.name()));
    details.setTransactionNo(paymentCard.transactionNo);

    // The card function is mapped by name only when it is set, so details keeps its default
    // otherwise.
    if (paymentCard.cardFunction != null) {
      CoreCardFunction cardFunction = paymentCard.cardFunction;
      details.setCardFunction(cardFunction == null ? null : CardFunction.valueOf(cardFunction.name()));
    }

    // Stays null when the card has no EMV data, so details ends up with an explicit null
    // transaction data.
    TransactionData transactionData = null;
    if (paymentCard.transactionData != null) {
      EmvTransactionData emvTransactionData = paymentCard.transactionData;
      transactionData = new TransactionData();
      // The result and error enums are mapped by name with a null guard. The remaining EMV, ICC,
      // PIN block, gateway and MAC values below are assigned directly without conversion.
      transactionData.setTxResult(emvTransactionData.txResult == null ? null : TxResult.valueOf(emvTransactionData.txResult.name()));
      transactionData.setTxError(emvTransactionData.txError == null ? null : ErrorCode.valueOf(emvTransactionData.txError.name()));
      transactionData.setAmount(emvTransactionData.amount);
      transactionData.setTipAmount(emvTransactionData.tipAmount);
      transactionData.setCashBackAmount(emvTransactionData.cashBackAmount);
      transactionData.setAvailableOfflineSpendingAmount(emvTransactionData.availableOfflineSpendingAmount);
      transactionData.setErrorCode(emvTransactionData.errorCode);
      transactionData.setErrorText(emvTransactionData.errorText);
      transactionData.setTransactionDate(emvTransactionData.transactionDate);
      transactionData.setTransactionTime(emvTransactionData.transactionTime);
      transactionData.setMsrContainer(emvTransactionData.msrContainer);
      transactionData.setMsrMaskedTrack1(emvTransactionData.msrMaskedTrack1);
      transactionData.setMsrMaskedTrack2(emvTransactionData.msrMaskedTrack2);
      transactionData.setMaskedManualPan(emvTransactionData.maskedManualPan);
      transactionData.setSredContainer(emvTransactionData.sredContainer);
      transactionData.setSred(emvTransactionData.sred);
      transactionData.setKsn(emvTransactionData.ksn);
      transactionData.setTransArmorContainer(emvTransactionData.transArmorContainer);
      transactionData.setTransArmorKey(emvTransactionData.transArmorKey);
      transactionData.setTransArmorKeyId(emvTransactionData.transArmorKeyId);
      transactionData.setTransArmorEncryptedTrack1(emvTransactionData.transArmorEncryptedTrack1);
      transactionData.setTransArmorEncryptedTrack2(emvTransactionData.transArmorEncryptedTrack2);
      transactionData.setIccContainer(emvTransactionData.iccContainer);
      transactionData.setIccApplicationInterchangeProfile(emvTransactionData.iccApplicationInterchangeProfile);
      transactionData.setIccMaskedEmv57(emvTransactionData.iccMaskedEmv57);
      transactionData.setIccMaskedEmv5A(emvTransactionData.iccMaskedEmv5A);
      transactionData.setIccApplicationPanSequenceNumber(emvTransactionData.iccApplicationPanSequenceNumber);
      transactionData.setIccApplicationExpirationDate(emvTransactionData.iccApplicationExpirationDate);
      transactionData.setIccAmountAuthorized(emvTransactionData.iccAmountAuthorized);
      transactionData.setIccTransactionCurrencyCode(emvTransactionData.iccTransactionCurrencyCode);
      transactionData.setIccTransactionCurrencyExponent(emvTransactionData.iccTransactionCurrencyExponent);
      transactionData.setIccApplicationUsageControl(emvTransactionData.iccApplicationUsageControl);
      transactionData.setIccIssuerActionCodeDefault(emvTransactionData.iccIssuerActionCodeDefault);
      transactionData.setIccIssuerActionCodeDenial(emvTransactionData.iccIssuerActionCodeDenial);
      transactionData.setIccIssuerActionCodeOnline(emvTransactionData.iccIssuerActionCodeOnline);
      transactionData.setIccApplicationLabel(emvTransactionData.iccApplicationLabel);
      transactionData.setIccApplicationCryptogram(emvTransactionData.iccApplicationCryptogram);
      transactionData.setIccApplicationIdentifierCard(emvTransactionData.iccApplicationIdentifierCard);
      transactionData.setIccApplicationIdentifierTerminal(emvTransactionData.iccApplicationIdentifierTerminal);
      transactionData.setIccApplicationTransactionCounter(emvTransactionData.iccApplicationTransactionCounter);
      transactionData.setIccApplicationVersionNumber(emvTransactionData.iccApplicationVersionNumber);
      transactionData.setIccCryptogramInformationData(emvTransactionData.iccCryptogramInformationData);
      transactionData.setIccCvmResults(emvTransactionData.iccCvmResults);
      transactionData.setIccInterfaceDeviceSerialNumber(emvTransactionData.iccInterfaceDeviceSerialNumber);
      transactionData.setIccIssuerApplicationData(emvTransactionData.iccIssuerApplicationData);
      transactionData.setIccPosEntryModeCode(emvTransactionData.iccPosEntryModeCode);
      transactionData.setIccTerminalCapabilities(emvTransactionData.iccTerminalCapabilities);
      transactionData.setIccTerminalCountryCode(emvTransactionData.iccTerminalCountryCode);
      transactionData.setIccTerminalType(emvTransactionData.iccTerminalType);
      transactionData.setIccTvr(emvTransactionData.iccTvr);
      transactionData.setIccTransactionDate(emvTransactionData.iccTransactionDate);
      transactionData.setIccTsi(emvTransactionData.iccTsi);
      transactionData.setIccTransactionType(emvTransactionData.iccTransactionType);
      transactionData.setIccUnpredictableNumber(emvTransactionData.iccUnpredictableNumber);
      transactionData.setIccTransactionTime(emvTransactionData.iccTransactionTime);
      transactionData.setIccAdditionalTerminalCapabilities(emvTransactionData.iccAdditionalTerminalCapabilities);
      transactionData.setIccTransactionCategoryCode(emvTransactionData.iccTransactionCategoryCode);
      transactionData.setIccIssuerApplicationPreferredName(emvTransactionData.iccIssuerApplicationPreferredName);
      transactionData.setIccCardholderName(emvTransactionData.iccCardholderName);
      transactionData.setIccIssuerCodeTableIndex(emvTransactionData.iccIssuerCodeTableIndex);
      transactionData.setPinBlockContainer(emvTransactionData.pinBlockContainer);
      transactionData.setPinBlock(emvTransactionData.pinBlock);
      transactionData.setPinBlockKsn(emvTransactionData.pinBlockKsn);
      transactionData.setGwContainer(emvTransactionData.gwContainer);
      transactionData.setGwIssuerAuthenticationData(emvTransactionData.gwIssuerAuthenticationData);
      transactionData.setGwIssuerScriptTemplate1(emvTransactionData.gwIssuerScriptTemplate1);
      transactionData.setGwIssuerScriptTemplate2(emvTransactionData.gwIssuerScriptTemplate2);
      transactionData.setGwIssuerAuthorizationResponseCode(emvTransactionData.gwIssuerAuthorizationResponseCode);
      transactionData.setGwMessageControlField(emvTransactionData.gwMessageControlField);
      // The gateway result, CVM result and the three service-code digits are more enums converted
      // by constant name. Each stays null when its source is null.
      transactionData.setGwTxResult(emvTransactionData.gwTxResult == null ? null : GwTxResult.valueOf(emvTransactionData.gwTxResult.name()));
      transactionData.setCvmResult(emvTransactionData.cvmResult == null ? null : 
              CvmResult.valueOf(emvTransactionData.cvmResult.name()));
      transactionData.setServiceCode1(emvTransactionData.serviceCode1 == null ? null
              : ServiceCode1.valueOf(emvTransactionData.serviceCode1.name()));
      transactionData.setServiceCode2(emvTransactionData.serviceCode2 == null ? null
              : ServiceCode2.valueOf(emvTransactionData.serviceCode2.name()));
      transactionData.setServiceCode3(emvTransactionData.serviceCode3 == null ? null
              : ServiceCode3.valueOf(emvTransactionData.serviceCode3.name()));
      transactionData.setAvailableOfflineSpendingAmount(emvTransactionData.availableOfflineSpendingAmount);
      transactionData.setMac(emvTransactionData.mac);
      transactionData.setMacKsn(emvTransactionData.macKsn);
    }
    // Set on every path, either to the filled copy or to null.
    details.setTransactionData(transactionData);
    return details;
  }

  /**
   * Maps one card record of a payment into a CardTransaction and returns null when cardData is
   * null. Within a non-null record, later steps may overwrite what earlier steps set, so the order
   * of the blocks matters.
   */
  private static CardTransaction toCardTransaction(PaymentData.CardData cardData) {
    VaultedCard vaultedCard = null;

    CardTransaction cardTransaction;
    if(cardData != null) {
      cardTransaction = new CardTransaction();
      cardTransaction.setAuthCode(cardData.authCode);

      if (cardData.type != null) {
        cardTransaction.setCardType(cardData.type == null ? null : CardType.valueOf(cardData.type.name()));
      }
      // When a vaulted card is attached, its first six and last four take priority. Without one,
      // the last four are cut from the masked PAN.
      if (cardData.vaultedCard != null) {
        cardTransaction.setFirst6(cardData.vaultedCard.first6);
        cardTransaction.setLast4(cardData.vaultedCard.last4);
      } else if (cardData.maskedPan != null) {
        // Keeps only the last four characters when the masked PAN is longer than four. For
        // example, a 16-character masked PAN gives substring(12), which is its final four
        // characters. A PAN of four characters or fewer is used whole.
        cardTransaction.setLast4(cardData.maskedPan.length() > 4 ? cardData.maskedPan.substring(cardData.maskedPan.length() - 4) : cardData.maskedPan);
      }
      // Runs after the vaulted-card step, so an explicit first6 on the card record overrides the
      // vaulted card's value.
      if (cardData.first6 != null) {
        cardTransaction.setFirst6(cardData.first6);
      }
      // The cvv response is stored on its own under "cvv". The whole response map is also
      // serialized to a JSON string under "verification", so every response survives even though
      // only one gets its own key.
      if (cardData.verificationResponses != null) {
        Map verificationExtra = cardTransaction.isNotNullExtra() ? cardTransaction.getExtra() : new HashMap<String, String>();
        verificationExtra.put("cvv", cardData.verificationResponses.get("cvv"));
        verificationExtra.put("verification", new JSONObject(cardData.verificationResponses).toString());
        cardTransaction.setExtra(verificationExtra);
      }

      // Reuses the map from the verification step when one exists, so those entries are kept. A
      // new HashMap is made only when no extra is set yet.
      Map cardExtra = cardTransaction.isNotNullExtra() ? cardTransaction.getExtra() : new HashMap<String, String>();
      if (cardData.extra != null) {
        for (String key : EXTRA_KEYS) {
          if (cardData.extra.containsKey(key)) {
            cardExtra.put(key, cardData.extra.get(key));
          }
        }
      }
      // setExtra is called whenever cardData is non-null, even when the map is empty.
      cardTransaction.setExtra(cardExtra);

      cardTransaction.setReferenceId(cardData.referenceId);
      cardTransaction.setTransactionNo(cardData.transactionNo);
      //TODO: do we need another transaction state?
      if (cardData.txType != null && cardData.txType == TransactionType2.PREAUTH) {
        cardTransaction.setState(CardTransactionState.PENDING);
      } else {
        cardTransaction.setState(CardTransactionState.CLOSED);
      }
      // The entry type is held as a string here and must match a CardEntryType constant name
      // exactly, or valueOf throws.
      cardTransaction.setEntryType(cardData.entryType != null ? CardEntryType.valueOf(cardData.entryType) : null);
      if (cardData.txType != null) {
        cardTransaction.setType(cardData.txType == null ? null : CardTransactionType.valueOf(cardData.txType.name()));
      }
      if (cardData.avsResult != null) {
        cardTransaction.setAvsResult(cardData.avsResult == null ? null : AVSResult.valueOf(cardData.avsResult.name()));
      }
      cardTransaction.setCardholderName(cardData.cardholderName);
      cardTransaction.setToken(cardData.token);

      // A VaultedCard is built only when PlainRequest.isValid accepts the record. Otherwise
      // setVaultedCard receives null.
      PlainRequest cardDataVaultedCard = cardData.vaultedCard;
      if ((cardDataVaultedCard != null) && PlainRequest.isValid(cardDataVaultedCard)) {

        String first6 = cardDataVaultedCard.first6;
        String last4 = cardDataVaultedCard.last4;
        String cardholderName = cardDataVaultedCard.cardholderName;
        // The expiration date is read from the vaulted record's extra map under "exp", not from a
        // field. This expects that map to be present on a valid record.
        String expirationDate = cardDataVaultedCard.extra.get("exp");
        String token = cardDataVaultedCard.token;
        vaultedCard = new VaultedCard().setFirst6(first6).setLast4(last4).setCardholderName(cardholderName).setExpirationDate(expirationDate).setToken(token);
      }
      cardTransaction.setVaultedCard(vaultedCard);

    } else {
      cardTransaction = null;
    }

    return cardTransaction;
  }

  /**
   * Returns null, not an empty list, for both null and empty input. Each item maps to one
   * LineItemPayment in the same order, carrying id, percentage and binName.
   */
  private static List<LineItemPayment> toLineItemPayments(List<PaymentLineItems.LineItem> lineItems) {
    List<LineItemPayment> lineItemPayments = null;
    if((lineItems != null) && (!lineItems.isEmpty())) {
      lineItemPayments = new ArrayList<>();
      for (PaymentLineItems.LineItem lineItem : lineItems) {
        LineItemPayment lineItemPayment = new LineItemPayment();
        lineItemPayment.setId(lineItem.id);
        lineItemPayment.setPercentage(lineItem.percentage);
        lineItemPayment.setBinName(lineItem.binName);
        lineItemPayments.add(lineItemPayment);
      }
    }
    return lineItemPayments;
  }

  /**
   * Builds a Payment for the given order from the PaymentData inside cardDataHolder. Scalar fields
   * are copied directly. Each optional sub-record is converted only when present, except the
   * tender and the line items, which are set to null when absent.
   */
  public static Payment toPayment(String orderId, CardDataHolder cardDataHolder) {

    // The holder and its data are both dereferenced right away, so neither may be null.
    PaymentData paymentInternal = cardDataHolder.getData();

    Payment payment = new Payment();
    payment.setId(paymentInternal.id);

    // The card record decides the result before the vaulted card does. isAuth gives AUTH and
    // anything else gives SUCCESS. For example, a vaulted card with isAuth true and no card record
    // gives AUTH, and a payment with neither gives SUCCESS.
    if(paymentInternal.card != null) {
      payment.setResult(paymentInternal.card.isAuth ? Result.AUTH : Result.SUCCESS);
    } else if(paymentInternal.vaultedCard != null) {
      payment.setResult(paymentInternal.vaultedCard.isAuth ? Result.AUTH : Result.SUCCESS);
    } else {
      payment.setResult(Result.SUCCESS);
    }

    if (paymentInternal.paymentExtraData != null) {
      // The cash advance extra is built from the raw string stored under "cashAdvanceExtra". It is
      // set only when that key exists.
      if (paymentInternal.paymentExtraData.containsKey("cashAdvanceExtra")) {
        CashAdvanceExtra cashAdvanceExtra =
            new CashAdvanceExtra(paymentInternal.paymentExtraData.get("cashAdvanceExtra"));
        payment.setCashAdvanceExtra(cashAdvanceExtra);
      }
      // Called whenever extra data exists, so germanInfo is set to null when its key is missing or
      // its JSON fails to parse.
      payment.setGermanInfo(parseGermanInfo(paymentInternal.paymentExtraData));
    }

    // The order and employee references are always created, even when orderId or employeeId is
    // null.
    payment.setOrder(new Reference().setId(orderId));
    payment.setAmount(paymentInternal.amount);
    payment.setCashTendered(paymentInternal.cashTendered);
    payment.setTaxAmount(paymentInternal.taxAmount);
    payment.setTipAmount(paymentInternal.tipAmount);
    payment.setCashbackAmount(paymentInternal.cashbackAmount);
    payment.setEmployee(new Reference().setId(paymentInternal.employeeId));
    payment.setCreatedTime(paymentInternal.timestamp);

    // Each internal charge maps to one AdditionalChargeAmount in the same order. Its type string
    // must be an AdditionalChargeType constant name, or valueOf throws.
    if (paymentInternal.additionalCharges != null) {
      List<AdditionalChargeData> additionalCharges = paymentInternal.additionalCharges;
      List<AdditionalChargeAmount> cloudAdditionalCharges = new ArrayList<AdditionalChargeAmount>(additionalCharges.size());
      for (AdditionalChargeData additional : additionalCharges) {
        AdditionalChargeAmount cloudAdditionalCharge = new AdditionalChargeAmount();
        cloudAdditionalCharge.setAmount(additional.getAmount());
        cloudAdditionalCharge.setType(AdditionalChargeType.valueOf(additional.getType()));
        cloudAdditionalCharge.setId(additional.getId());
        cloudAdditionalCharge.setRate(additional.getRate());
        cloudAdditionalCharges.add(cloudAdditionalCharge);
      }
      payment.setAdditionalCharges(cloudAdditionalCharges);
    }

    // A single Refund carrying the whole refunded total is made only when that total is positive.
    // For example, amountRefunded 500 gives one Refund of 500, and 0 leaves the refunds untouched.
    if(paymentInternal.amountRefunded > 0) {
      Refund refund = new Refund();
      refund.setAmount(paymentInternal.amountRefunded);
      // Refund tax rates are converted only when present. An empty list gives an empty list and
      // not null.
      if(paymentInternal.taxableAmountRefunds != null) {
        refund.setTaxableAmountRates(toTaxableAmountRates(paymentInternal.taxableAmountRefunds));
      }
      payment.setRefunds(Collections.singletonList(refund));
    }

    payment.setExternalPaymentId(paymentInternal.externalPaymentId);
    payment.setOffline(paymentInternal.offline);
    payment.setExternalReferenceId(paymentInternal.externalReferenceId);
    // Only payments with a card record get a card transaction. A payment with just a vaulted card
    // gets none.
    if (paymentInternal.card != null) {
      payment.setCardTransaction(toCardTransaction(paymentInternal.card));
    }

    // The tender is copied field by field when present. Otherwise setTender receives null.
    Tender tender = null;
    MerchantTenderData merchantTender = paymentInternal.merchantTender;
    if (merchantTender != null) {
      tender = new Tender();
      tender.setId(merchantTender.id);
      tender.setEditable(merchantTender.editable);
      tender.setEnabled(merchantTender.enabled);
      tender.setInstructions(merchantTender.instruction);
      tender.setLabel(merchantTender.label);
      tender.setLabelKey(merchantTender.labelKey);
      tender.setOpensCashDrawer(merchantTender.opensCashDrawer);
      tender.setVisible(merchantTender.visible);
    }
    payment.setTender(tender);

    // Line items come back null when empty. Tax rates come back null only when their source is
    // null, and an empty source gives an empty list.
    payment.setLineItemPayments(toLineItemPayments(paymentInternal.lineItems));
    payment.setTaxRates(toPaymentTaxRates(paymentInternal.taxableAmounts));

    // The service charge keeps only its id and amount.
    if (paymentInternal.serviceChargeAmount != null) {
      ServiceChargeAmount serviceCharge = null;
      ServiceChargeData serviceChargeData = paymentInternal.serviceChargeAmount;

      if (serviceChargeData != null) {
        serviceCharge = new ServiceChargeAmount();
        serviceCharge.setId(serviceChargeData.id);
        serviceCharge.setAmount(serviceChargeData.amount);
      }

      payment.setServiceCharge(serviceCharge);
    }

    // DCC currency-conversion data is copied field by field without any change or calculation.
    if (paymentInternal.dccInfo != null) {
      DccInfoData dccInfoData = paymentInternal.dccInfo;
      DCCInfo dccInfo = new DCCInfo();
      dccInfo.setExchangeRate(dccInfoData.exchangeRate);
      dccInfo.setForeignAmount(dccInfoData.foreignAmount);
      dccInfo.setExchangeRateSourceName(dccInfoData.exchangeRateSourceName);
      dccInfo.setDccApplied(dccInfoData.dccApplied);
      dccInfo.setInquiryRateId(dccInfoData.inquiryRateId);
      dccInfo.setForeignCurrencyCode(dccInfoData.foreignCurrencyCode);
      dccInfo.setMarginRatePercentage(dccInfoData.marginRatePercentage);
      dccInfo.setExchangeRateSourceTimeStamp(dccInfoData.exchangeRateSourceTimeStamp);
      dccInfo.setDccEligible(dccInfoData.dccEligible);
      dccInfo.setExchangeRateId(dccInfoData.exchangeRateId);
      dccInfo.setRateRequestId(dccInfoData.rateRequestId);
      dccInfo.setBaseAmount(dccInfoData.baseAmount);
      dccInfo.setBaseCurrencyCode(dccInfoData.baseCurrencyCode);
      payment.setDccInfo(dccInfo);
    }

    // EMI instalment figures are copied as stored. Nothing here computes totals or monthly amounts
    // from the other values.
    if (paymentInternal.emiInfo != null) {
      EmiInfoData emiInfoData = paymentInternal.emiInfo;
      PaymentEmiInfo emiInfo = new PaymentEmiInfo();
      emiInfo.setMobileNumber(emiInfoData.mobileNumber);
      emiInfo.setIndicator(emiInfoData.indicator);
      emiInfo.setTransactionAmount(emiInfoData.transactionAmount);
      emiInfo.setProductAmount(emiInfoData.productAmount);
      emiInfo.setDiscountAmount(emiInfoData.discountAmount);
      emiInfo.setTenure(emiInfoData.tenure);
      emiInfo.setInterestRate(emiInfoData.interestRate);
      emiInfo.setInterestAmount(emiInfoData.interestAmount);
      emiInfo.setProcessingFee(emiInfoData.processingFee);
      emiInfo.setTotalAmount(emiInfoData.totalAmount);
      emiInfo.setAmountPerMonth(emiInfoData.amountPerMonth);
      payment.setEmiInfo(emiInfo);
    }

    // Transaction info is converted only when present, so the payment keeps its default otherwise.
    if (paymentInternal.transactionInfo != null) {
      payment.setTransactionInfo(toTransactionInfo(paymentInternal.transactionInfo));
    }

    // Payment attributes are passed straight through without conversion.
    payment.setAttributes(paymentInternal.paymentAttributes);

    return payment;
  }

  /**
   * Maps transaction info to the SDK type and returns null for null input. Every field is set only
   * when its source is non-null, so absent values keep the target's defaults instead of being
   * cleared.
   */
  private static TransactionInfo toTransactionInfo(TransactionInfoData transactionInfoData) {
    if(transactionInfoData == null) {
      return null;
    }

    TransactionInfo transactionInfo = new TransactionInfo();
    if (transactionInfoData.fiscalInvoiceNumber != null) {
      transactionInfo.setFiscalInvoiceNumber(transactionInfoData.fiscalInvoiceNumber);
    }
    // An account selection name with no AccountType constant is caught and logged. The rest of the
    // conversion continues without that field.
    if (transactionInfoData.accountSelection != null) {
      try {
        transactionInfo.setAccountSelection(AccountType.valueOf(transactionInfoData.accountSelection));
      } catch (IllegalArgumentException e) {
        Logger2.d(PaymentConverter.class, e, "AccountType conversion from transactionInfo failed: %s", new Object[]{e.getMessage()});
      }
    }
    if(transactionInfoData.languageIndicator != null) {
      transactionInfo.setLanguageIndicator(transactionInfoData.languageIndicator);
    }
    // The identity document keeps only its number and type.
    if(transactionInfoData.identityDocument != null) {
      IdentityDocument identityDocument = new IdentityDocument();
      identityDocument.setNumber(transactionInfoData.identityDocument.number);
      identityDocument.setType(transactionInfoData.identityDocument.type);
      transactionInfo.setIdentityDocument(identityDocument);
    }
    if(transactionInfoData.receiptNumber != null) {
      transactionInfo.setReceiptNumber(transactionInfoData.receiptNumber);
    }
    if(transactionInfoData.batchNumber != null) {
      transactionInfo.setBatchNumber(transactionInfoData.batchNumber);
    }
    if(transactionInfoData.installmentsPlanCode != null) {
      transactionInfo.setInstallmentsPlanCode(transactionInfoData.installmentsPlanCode);
    }
    if(transactionInfoData.installmentsPlanDesc != null) {
      transactionInfo.setInstallmentsPlanDesc(transactionInfoData.installmentsPlanDesc);
    }
    if(transactionInfoData.installmentsPlanId != null) {
      transactionInfo.setInstallmentsPlanId(transactionInfoData.installmentsPlanId);
    }
    if(transactionInfoData.installmentsQuantity != null) {
      transactionInfo.setInstallmentsQuantity(transactionInfoData.installmentsQuantity);
    }
    if(transactionInfoData.cardTypeLabel != null) {
      transactionInfo.setCardTypeLabel(transactionInfoData.cardTypeLabel);
    }
    if(transactionInfoData.cardSymbol != null) {
      transactionInfo.setCardSymbol(transactionInfoData.cardSymbol);
    }
    if(transactionInfoData.transactionLocale != null) {
      transactionInfo.setTransactionLocale(transactionInfoData.transactionLocale);
    }
    if(transactionInfoData.reversalStan != null) {
      transactionInfo.setReversalStan(transactionInfoData.reversalStan);
    }
    if(transactionInfoData.reversalStanRefNum != null) {
      transactionInfo.setReversalStanRefNum(transactionInfoData.reversalStanRefNum);
    }
    if(transactionInfoData.reversalMac != null) {
      transactionInfo.setReversalMac(transactionInfoData.reversalMac);
    }
    if(transactionInfoData.reversalMacKsn != null) {
      transactionInfo.setReversalMacKsn(transactionInfoData.reversalMacKsn);
    }
    if(transactionInfoData.terminalIdentification != null) {
      transactionInfo.setTerminalIdentification(transactionInfoData.terminalIdentification);
    }
    if(transactionInfoData.externalTerminalId != null) {
      transactionInfo.setExternalTerminalId(transactionInfoData.externalTerminalId);
    }
    if(transactionInfoData.merchantIdentifier != null) {
      transactionInfo.setMerchantIdentifier(transactionInfoData.merchantIdentifier);
    }
    if(transactionInfoData.merchantNameLocation != null) {
      transactionInfo.setMerchantNameLocation(transactionInfoData.merchantNameLocation);
    }
    if(transactionInfoData.maskedTrack2 != null) {
      transactionInfo.setMaskedTrack2(transactionInfoData.maskedTrack2);
    }
    if(transactionInfoData.receiptExtraData != null) {
      transactionInfo.setReceiptExtraData(transactionInfoData.receiptExtraData);
    }
    // The selected service, transaction result and tx format are mapped by constant name with no
    // catch. Unlike account selection, an unknown name here throws out of this method.
    if (transactionInfoData.selectedService != null) {
      transactionInfo.setSelectedService(SelectedService.valueOf(transactionInfoData.selectedService.name()));
    }
    if(transactionInfoData.transactionResult != null) {
      transactionInfo.setTransactionResult(TransactionResult.valueOf(transactionInfoData.transactionResult.name()));
    }
    if(transactionInfoData.transactionTags != null) {
      transactionInfo.setTransactionTags(transactionInfoData.transactionTags);
    }
    if(transactionInfoData.txFormat != null) {
      transactionInfo.setTxFormat(TxFormat.valueOf(transactionInfoData.txFormat.name()));
    }
    if(transactionInfoData.panMask != null) {
      transactionInfo.setPanMask(transactionInfoData.panMask);
    }
    if(transactionInfoData.transactionSequenceCounter != null) {
      transactionInfo.setTransactionSequenceCounter(transactionInfoData.transactionSequenceCounter);
    }
    if(transactionInfoData.applicationPanSequenceNumber != null) {
      transactionInfo.setApplicationPanSequenceNumber(transactionInfoData.applicationPanSequenceNumber);
    }
    if(transactionInfoData.origTransactionSequenceCounter != null) {
      transactionInfo.setOrigTransactionSequenceCounter(transactionInfoData.origTransactionSequenceCounter);
    }
    if(transactionInfoData.transactionSequenceCounterUpdate != null) {
      transactionInfo.setTransactionSequenceCounterUpdate(transactionInfoData.transactionSequenceCounterUpdate);
    }
    if(transactionInfoData.emergencyFlag != null) {
      transactionInfo.setEmergencyFlag(transactionInfoData.emergencyFlag);
    }
    // Only the text and the three visibility flags of the promotional message are carried over.
    if(transactionInfoData.promotionalMessage != null) {
      PromotionalMessageData promotionalMessageData = transactionInfoData.promotionalMessage;
      PromotionalMessage promotionalMessage = null;
      if (promotionalMessageData != null) {
        promotionalMessage = new PromotionalMessage();
        promotionalMessage.setMessage(promotionalMessageData.message);
        promotionalMessage.setShowOnMerchantReceipt(promotionalMessageData.showOnMerchantReceipt);
        promotionalMessage.setShowOnCustomerReceipt(promotionalMessageData.showOnCustomerReceipt);
        promotionalMessage.setShowOnDisplay(promotionalMessageData.showOnDisplay);
      }
      transactionInfo.setPromotionalMessage(promotionalMessage);
    }
    // An entry type with no CardEntryType constant is caught, so the card entry type is left unset
    // and the conversion goes on.
    if(transactionInfoData.entryType != null) {
      try {
        transactionInfo.setCardEntryType(transactionInfoData.entryType == null ? null : CardEntryType.valueOf(transactionInfoData.entryType.name()));
      } catch (IllegalArgumentException iae) {
        iae.printStackTrace();
      }
    }
    if(transactionInfoData.isSepaElv != null) {
      transactionInfo.setIsSepaElv(transactionInfoData.isSepaElv);
    }
    // The SEPA ELV record is copied field by field, including the merchant-forced flag.
    if(transactionInfoData.sepaElvTransactionInfo != null) {
      SepaElvInfo elvInfo = transactionInfoData.sepaElvTransactionInfo;
      SepaElvTransactionInfo sepaElvTransactionInfo = null;
      if (elvInfo != null) {
        sepaElvTransactionInfo = new SepaElvTransactionInfo();
        sepaElvTransactionInfo.setCreditorId(elvInfo.creditorId);
        sepaElvTransactionInfo.setExtAppLabel(elvInfo.extAppLabel);
        sepaElvTransactionInfo.setIban(elvInfo.iban);
        sepaElvTransactionInfo.setMandate(elvInfo.mandate);
        sepaElvTransactionInfo.setMandateId(elvInfo.mandateId);
        sepaElvTransactionInfo.setPreNotification(elvInfo.preNotification);
        sepaElvTransactionInfo.setReceiptFormat(elvInfo.receiptFormat);
        sepaElvTransactionInfo.setIsMerchantForced(elvInfo.isMerchantForced);
      }
      transactionInfo.setSepaElvTransactionInfo(sepaElvTransactionInfo);
    }
    // Print messages go through the per-element converter, which skips any element it cannot map.
    if(transactionInfoData.printMessages != null) {
      transactionInfo.setPrintMessages(toDisplayAndPrintMessages(transactionInfoData.printMessages));
    }
    return transactionInfo;
  }

  /**
   * Returns an empty list for null input. Elements are converted in order, and one that fails is
   * logged and left out without stopping the loop. For example, three updates where the second has
   * an unknown destination give a list holding the first and third.
   */
  private static List<DisplayAndPrintMessage> toDisplayAndPrintMessages(List<ProcessUpdate> v2versions) {
    if (v2versions == null) {
      return new ArrayList<DisplayAndPrintMessage>();
    }
    List<DisplayAndPrintMessage> lst = new ArrayList<>();
    for (ProcessUpdate v2 : v2versions) {
      try {
        DisplayAndPrintMessage to = new DisplayAndPrintMessage();
        // A null destination stays null. A named destination must exist in MessageDestination, or
        // valueOf throws and the catch below skips this element.
        to.setDestination(v2.destination == null ? null : MessageDestination.valueOf(v2.destination.name()));
        to.setContent(v2.content);
        lst.add(to);
      } catch (IllegalArgumentException iae) {
        // Logs the element's text form for an unknown destination name and moves on to the next
        // element.
        Logger2.d(PaymentConverter.class, iae, "v2DisplayAndPrintMessage (wrong enum): %s", new Object[]{v2.toString()});
      } catch (NullPointerException npe) {
        // Reached for a null element, where reading its fields throws. The element is logged and
        // skipped.
        Logger2.d(PaymentConverter.class, npe, "v2DisplayAndPrintMessage is null: %b", new Object[]{v2});
      }
    }
    return lst;
  }

  /**
   * Returns null for null input and an empty list for empty input. Each rate maps in order to a
   * PaymentTaxRate with id, name, rate, taxable amount and VAT flag.
   */
  private static List<PaymentTaxRate> toPaymentTaxRates(List<TaxService.TaxableAmountRate> taxableAmountRates) {
    if (taxableAmountRates == null) {
      return null;
    } else if (taxableAmountRates.isEmpty()) {
      return Collections.emptyList();
    }
    List<PaymentTaxRate> taxRates = new ArrayList<PaymentTaxRate>(taxableAmountRates.size());
    for (TaxService.TaxableAmountRate rate : taxableAmountRates) {
      PaymentTaxRate taxRate = new PaymentTaxRate();
      taxRate.setId(rate.id);
      taxRate.setName(rate.name);
      taxRate.setRate(rate.rate);
      taxRate.setTaxableAmount(rate.taxableAmount);
      // The tax amount is set only when known, so a missing value keeps the target's default and
      // is not overwritten with null.
      if (rate.taxAmount != null) {
        taxRate.setTaxAmount(rate.taxAmount);
      }
      taxRate.setIsVat(rate.isVat);
      taxRates.add(taxRate);
    }
    return taxRates;
  }

  /**
   * Same mapping and same null and empty rules as the payment tax rates, but into the type used by
   * refunds.
   */
  private static List<TaxableAmountRate> toTaxableAmountRates(List<TaxService.TaxableAmountRate> taxableAmountRates) {
    if (taxableAmountRates == null) {
      return null;
    } else if (taxableAmountRates.isEmpty()) {
      return Collections.emptyList();
    }
    List<TaxableAmountRate> taxRates = new ArrayList<TaxableAmountRate>(taxableAmountRates.size());
    for (TaxService.TaxableAmountRate rate : taxableAmountRates) {
      TaxableAmountRate taxRate = new TaxableAmountRate();
      taxRate.setId(rate.id);
      taxRate.setName(rate.name);
      taxRate.setRate(rate.rate);
      taxRate.setTaxableAmount(rate.taxableAmount);
      if (rate.taxAmount != null) {
        taxRate.setTaxAmount(rate.taxAmount);
      }
      taxRate.setIsVat(rate.isVat);
      taxRates.add(taxRate);
    }
    return taxRates;
  }

  /**
   * Reads the JSON string stored under "germanInfo" and maps it to GermanInfo through the shared
   * JsonMapper.MAPPER. It returns null when the map or the key is missing, and also when parsing
   * fails.
   */
  private static GermanInfo parseGermanInfo(Map<String, String> data) {
    if (data != null) {
      String gerJson = data.get("germanInfo");
      if (gerJson != null) {
        try {
          // Returns straight from the try on success, so the final null is reached only on the
          // missing-data and failure paths.
          return JsonMapper.MAPPER.readValue(gerJson, GermanInfo.class);
        } catch (Exception e) {
          // Any exception from parsing is logged with its message and not passed to the caller.
          // The payment then carries null German info.
          Logger2.d(PaymentConverter.class, e, "GermanInfo conversion from map failed: %s", new Object[]{e.getMessage()});
        }
      }
    }
    return null;
  }
}
