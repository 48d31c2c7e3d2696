/*
 * Plain data holder with no behaviour: every field is public and mutable and is either boxed or a
 * reference, so it can be filled in piecemeal with any field left unset, and nothing checks that
 * the values agree with one another.
 */
package com.calvotro.core.card;

import com.calvotro.payment.tip.TipConfig;
import com.calvotro.terminal.TransactionConfig;

import java.util.List;
import java.util.Map;

/**
 * The per-transaction settings as the payment engine keeps them; null is "not set".
 */
public class TransactionSettings2 {
  public Integer cardEntryMethods;
  public Boolean disableCashBack;
  public Boolean cloverShouldHandleReceipts;
  public Boolean forcePinEntryOnSwipe;
  public Boolean disableRestartTransactionOnFailure;
  public Boolean allowOfflinePayment;
  public Boolean approveOfflinePaymentWithoutPrompt;
  public Boolean forceOfflinePayment;
  public Long signatureThreshold;
  public SignatureEntryLocation signatureEntryLocation;
  public TipModeType tipMode;
  public Long tippableAmount;
  public Boolean disableReceiptSelection;
  public Boolean disableDuplicateCheck;
  public Boolean remoteConfirmationRequired;
  public Boolean enableKioskMode;
  public List<TipConfig> tipSuggestions;
  public List<TransactionConfig.Amount> cashbackSuggestions;
  /**
   * These string-to-string option maps are carried as they are, and the class imposes no set of
   * keys on them.
   */
  public Map<String, String> tenderOptions;
  public Map<String, String> regionalExtras;
}
