/*
 * Holds the data gathered for one card transaction as public fields with no behaviour. Any code
 * holding the object can read or change any field directly, and nothing checks the values.
 */
package com.calvotro.core.card;

import com.calvotro.core.CardType2;
import com.calvotro.core.EntryType;
import com.calvotro.core.model.identity.IdentityDocument;
import com.calvotro.payment.model.ProcessUpdate;

import java.util.List;

public class TransactionInfoData {

    public String receiptNumber;
    public String batchNumber;
    /**
     * Boolean and Integer fields here are boxed, so each starts as null; readers must test for
     * null before unboxing, or the unboxing throws NullPointerException.
     */
    public Boolean isSepaElv;
    public String maskedTrack2;
    public String panMask;
    public String transactionLocale;
    public String merchantIdentifier;
    public String externalTerminalId;
    public String terminalIdentification;
    public String fiscalInvoiceNumber;
    public String cardTypeLabel;
    public TransactionResult transactionResult;
    /**
     * The list starts as null, not empty, until something assigns it.
     */
    public List<ProcessUpdate> printMessages;
    public String languageIndicator;
    public PromotionalMessageData promotionalMessage;
    public String merchantNameLocation;
    public String applicationPanSequenceNumber;

    public String accountSelection;
    public Boolean isPartialApprovedCashbackTransaction;
    public String cardSymbol;
    public String transactionTags;
    public String receiptExtraData;
    public CardType2 clientCardType;
    public TxFormat txFormat;
    public Integer stan;
    public String transactionSequenceCounter;
    public String origTransactionSequenceCounter;
    public ReversalReason reversalReason;
    public Integer reversalStan;
    public String reversalStanRefNum;
    public String reversalMac;
    public String reversalMacKsn;
    public EntryType entryType;
    public SepaElvInfo sepaElvTransactionInfo;
    public String transactionSequenceCounterUpdate;
    public IdentityDocument identityDocument;
    public Boolean emergencyFlag;

    public String installmentsPlanId;
    public Integer installmentsQuantity;
    public String installmentsPlanDesc;
    public String installmentsPlanCode;
    public String explicitlySelectedApp;

    public SelectedService selectedService;
}
