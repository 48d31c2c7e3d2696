package com.calvotro.core.card;

import com.calvotro.core.CardType2;
import com.calvotro.core.TransactionType2;
import com.calvotro.core.item.ServiceChargeData;
import com.calvotro.core.model.dcc.DccInfoData;
import com.calvotro.core.model.emi.EmiInfoData;
import com.calvotro.core.model.tender.MerchantTenderData;
import com.calvotro.payment.model2.TaxService;

import java.util.List;
import java.util.Map;

/**
 * A payment as the reader side records it: amounts, the card (or vaulted card) it was taken with,
 * charges, refunds, taxes and the transaction details. Plain data holder with public mutable
 * fields; boxed values are null when never set.
 */
public class PaymentData {
  public String id;
  public Long amount;
  public Long cashTendered;
  public Long taxAmount;
  public Long tipAmount;
  public Long cashbackAmount;
  public String employeeId;
  public Long timestamp;
  public long amountRefunded;
  public String externalPaymentId;
  public String externalReferenceId;
  public Boolean offline;

  public CardData card;
  public PlainRequest vaultedCard;
  public MerchantTenderData merchantTender;
  public List<AdditionalChargeData> additionalCharges;
  public List<PaymentLineItems.LineItem> lineItems;
  public List<TaxService.TaxableAmountRate> taxableAmounts;
  public List<TaxService.TaxableAmountRate> taxableAmountRefunds;
  public ServiceChargeData serviceChargeAmount;
  public DccInfoData dccInfo;
  public EmiInfoData emiInfo;
  public TransactionInfoData transactionInfo;
  public Map<String, String> paymentExtraData;
  public Map<String, String> paymentAttributes;

  /**
   * The card a payment was taken with and what the gateway answered for it.
   */
  public static class CardData {
    public boolean isAuth;
    public String authCode;
    public CardType2 type;
    public String maskedPan;
    public String first6;
    public String cardholderName;
    public String token;
    public String referenceId;
    public String transactionNo;
    public TransactionType2 txType;
    // the name of a CardEntryType
    public String entryType;
    public AvsResult avsResult;
    public PlainRequest vaultedCard;
    public Map<String, String> verificationResponses;
    public Map<String, String> extra;
  }

  /**
   * Result of the address verification of a card transaction.
   */
  public enum AvsResult {
    SUCCESS,
    ZIP_CODE_MATCH,
    ADDRESS_MATCH,
    NOT_MATCHED,
    UNAVAILABLE
  }
}
