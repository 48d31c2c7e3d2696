/*
 * Builds a PaymentCard from EMV transaction data whose track 2 arrives encrypted. The factory
 * calls the private constructor. The constructor copies the encrypted and masked track 2 and the
 * key id, clears the fields that data lacks, and then derives the token, name, expiry and card
 * digits from the filled tracks.
 */
package com.calvotro.common.card;

import com.calvotro.common.util.HexEncoder;
import com.calvotro.core.card.CardUtils;
import com.calvotro.core.card.PaymentCard;
import com.calvotro.core.emv.data.EmvTransactionData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CardData extends PaymentCard {

  public CardData() {}

  private CardData(EmvTransactionData data) {
    transactionData = data;
    track1 = null;
    track2 = data.transArmorEncryptedEmvTag57;
    track3 = null;
    encrypted = true;
    maskedTrack1 = null;
    maskedTrack2 = data.iccMaskedEmv57;
    maskedTrack3 = null;
    // Must stay after the track2 assignment, because hashTrack2 reads track2.
    uniqueToken = hashTrack2();
    pan = null;
    firstName = CardUtils.getFirstName(this);
    lastName = CardUtils.getLastName(this);
    countryCode = null;
    exp = CardUtils.getExpiration(this);
    streetAddress = null;
    zip = null;
    cvv = null;
    last4 = CardUtils.getLast4(this);
    first4 = CardUtils.getFirst6(this);
    dukptSerial = data.transArmorKeyId;
    swipeStatus = null;
    fingerprint = null;
    deviceSerial = null;
    manualEntered = false;
    async = false;
    isFallback = false;
  }

  /**
   * Hashes the UTF-8 bytes of track2 with SHA-256 into 64 lowercase hex characters with no
   * separator; a null track2 gives an empty string.
   */
  private String hashTrack2() {
    String hash = "";
    if (track2 == null) {
      return hash;
    }
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] bytes = md.digest(track2.getBytes(StandardCharsets.UTF_8));
      hash = new HexEncoder(bytes).toHex(null, HexEncoder.HexCase.LOWER);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    return hash;
  }

  public static CardData fromTransactionData(EmvTransactionData data) {
    return new CardData(data);
  }
}
