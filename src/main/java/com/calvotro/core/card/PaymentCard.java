package com.calvotro.core.card;

import com.calvotro.core.emv.data.EmvTransactionData;

/**
 * A card as read: its track data, the facts derived from it and its EMV data. CardUtils reads the
 * fields set here first and falls back on the track and EMV data.
 */
public class PaymentCard {
  public String track1;
  public String track2;
  public String track3;
  public boolean encrypted;
  public String maskedTrack1;
  public String maskedTrack2;
  public String maskedTrack3;
  public String uniqueToken;
  public String pan;
  public String cardholderName;
  public String firstName;
  public String lastName;
  public String countryCode;
  public String exp;
  public String streetAddress;
  public String zip;
  public String cvv;
  public String last4;
  /**
   * Holds the first six digits, or the first four when only those are known.
   */
  public String first4;
  public String dukptSerial;
  public String swipeStatus;
  public String fingerprint;
  public String deviceSerial;
  public boolean manualEntered;
  public boolean async;
  public boolean isFallback;
  public String transactionNo;
  public CoreCardFunction cardFunction;
  public EmvTransactionData transactionData;
}
