package com.calvotro.core.card;

import com.calvotro.core.CardType2;
import com.calvotro.core.EntryType;
import com.calvotro.core.aid.AidProfile;
import com.calvotro.core.emv.data.EmvTransactionData;
import com.calvotro.core.emv.tlv.AidUtils;
import com.calvotro.core.internal.Lists;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardUtils {

  private static final char[] BLANK_FIRST4 = new char[]{'X','X','X','X'};
  private static final char[] BLANK_FIRST6 = new char[]{'X','X','X','X','X','X'};

  private CardUtils() {}

  private static byte[] hexStringToByteArray(String hex) {
    int length = hex.length();

    if (length % 2 != 0) {
      return new byte[]{};
    }

    byte[] data = new byte[length / 2];

    for (int i = 0; i < length; i += 2) {
      data[i / 2] = (byte) (
          (Character.digit(hex.charAt(i), 16) << 4) +
              Character.digit(hex.charAt(i + 1), 16)
      );
    }

    return data;
  }

  private static String toAsciiString(String hex) {
    return new String(hexStringToByteArray(hex));
  }

  private static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  /**
   * Get the dukpt serial number from the payment card data.
   */
  public static String getDukptSerial(PaymentCard payment) {
    if (! isEmpty(payment.dukptSerial)) {
      return payment.dukptSerial;
    }
    if (payment.transactionData != null) {
      if (payment.transactionData.ksn != null) {
        return payment.transactionData.ksn;
      }
    }
    return null;
  }

  /**
   * Get the first 6 numbers of the card's primary account number alone.
   *
   * @return First 6 numbers of primary account number or
   * "XXXXXX" for missing or invalid card data.
   */
  public static String getFirst6(PaymentCard payment) {

    if ((!isEmpty(payment.first4)) && payment.first4.length() == 6) {
      return payment.first4;
    }

    if ((!isEmpty(payment.first4)) && payment.first4.length() == 4) {
      return payment.first4 + "XX";
    }

    if (payment.transactionData != null) {
      EmvData emvData = new EmvData(payment.transactionData);
      if (null != emvData.first6) {
        return emvData.first6;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (null != track1Data.first6) {
        return track1Data.first6;
      }

      Track2Data track2Data = new Track2Data(payment.transactionData);
      if (null != track2Data.first6) {
        return track2Data.first6;
      }

      ManualPanData manualPanData = new ManualPanData(payment.transactionData);
      if (null != manualPanData.first6) {
        return manualPanData.first6;
      }
    }

    String first6;
    if ((first6 = getFirst6FromTrack(payment.maskedTrack1, payment.maskedTrack2)) != null) {
      return first6;
    }

    return "XXXXXX";
  }

  public static int getPanLength(PaymentCard payment) {
    if (payment.transactionData != null) {
      EmvData emvData = new EmvData(payment.transactionData);
      if (emvData.panLength > 0) {
        return emvData.panLength;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (track1Data.panLength > 0) {
        return track1Data.panLength;
      }

      Track2Data track2Data = new Track2Data(payment.transactionData);
      if (track2Data.panLength > 0) {
        return track2Data.panLength;
      }

      ManualPanData manualPanData = new ManualPanData(payment.transactionData);
      if (manualPanData.panLength > 0) {
        return manualPanData.panLength;
      }
    }
    return 16;
  }

  public static String getMaskedPan(PaymentCard payment) {
    String last4 = getLast4(payment);
    int totalCardLength = getPanLength(payment);
    char[] buf = new char[totalCardLength - 4];
    return new String(buf).replace("\u0000", "X") + last4;
  }

  public static String getServiceCode(PaymentCard payment) {
    if (payment.transactionData != null) {
      EmvData emvData = new EmvData(payment.transactionData);
      if (emvData.serviceCode != null) {
        return emvData.serviceCode;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (track1Data.serviceCode != null) {
        return track1Data.serviceCode;
      }

      Track2Data track2Data = new Track2Data(payment.transactionData);
      if (track2Data.serviceCode != null) {
        return track2Data.serviceCode;
      }
    }
    return null;
  }

  /**
   * Get the cardholder's name
   *
   * @return Name in EMV track 1 format (LASTNAME/FIRSTNAME) or null if the name cannot be
   * found.
   */
  public static String getNameFromTrack(String maskedTrack1) {

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.name) {
      return track1Data.name;
    }

    return null;
  }

  /**
   * Get the cardholder's first name.
   *
   * @return First name.
   */
  public static String getFirstNameFromTrack(String maskedTrack1) {

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.first) {
      return track1Data.first;
    }

    return null;
  }

  /**
   * Get the cardholder's last name.
   *
   * @return Last name.
   */
  public static String getLastNameFromTrack(String maskedTrack1) {

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.last) {
      return track1Data.last;
    }

    return null;
  }

  public static String getLast4FromTrack(String maskedTrack1, String maskedTrack2) {
    EmvData emvData = new EmvData(maskedTrack2);
    if (null != emvData.last4) {
      return emvData.last4;
    }

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.last4) {
      return track1Data.last4;
    }

    Track2Data track2Data = new Track2Data(maskedTrack2);
    if (null != track2Data.last4) {
      return track2Data.last4;
    }

    ManualPanData manualPanData = new ManualPanData(maskedTrack2);
    if (null != manualPanData.first6) {
      return manualPanData.last4;
    }

    return null;
  }

  /**
   * Get the first 6 numbers of the card's primary account number alone.
   *
   * @return First 6 numbers of primary account number or
   * null for missing or invalid card data.
   */
  public static String getFirst6FromTrack(String maskedTrack1, String maskedTrack2) {

    EmvData emvData = new EmvData(maskedTrack2);
    if (null != emvData.first6) {
      return emvData.first6;
    }

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.first6) {
      return track1Data.first6;
    }

    Track2Data track2Data = new Track2Data(maskedTrack2);
    if (null != track2Data.first6) {
      return track2Data.first6;
    }

    ManualPanData manualPanData = new ManualPanData(maskedTrack2);
    if (null != manualPanData.first6) {
      return manualPanData.first6;
    }

    return null;
  }


  public static String getExpirationFromTrack(String maskedTrack1, String maskedTrack2) {

    EmvData emvData = new EmvData(maskedTrack2);
    if (null != emvData.expireYear && null != emvData.expireMonth) {
      return emvData.expireMonth + emvData.expireYear;
    }

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.expireYear && null != track1Data.expireMonth) {
      return track1Data.expireMonth + track1Data.expireYear;
    }

    Track2Data track2Data = new Track2Data(maskedTrack2);
    if (null != track2Data.expireYear && null != track2Data.expireMonth) {
      return track2Data.expireMonth + track2Data.expireYear;
    }

    return null;
  }

  /**
   * Get the card's service code alone.
   *
   * @return Service code or null.
   */
  public static String getServiceCodeFromTrack(String maskedTrack1, String maskedTrack2) {

    EmvData emvData = new EmvData(maskedTrack2);
    if (null != emvData.serviceCode) {
      return emvData.serviceCode;
    }

    Track1Data track1Data = new Track1Data(maskedTrack1);
    if (null != track1Data.serviceCode) {
      return track1Data.serviceCode;
    }

    Track2Data track2Data = new Track2Data(maskedTrack2);
    if (null != track2Data.serviceCode) {
      return track2Data.serviceCode;
    }

    return null;
  }

  private static String stripLeading(String orig, String response) {
    if (!orig.startsWith(response)) {
      return orig;
    }

    return orig.substring(orig.indexOf(response) + 1);
  }

  private static String stripLeadingMeta(String orig, String response, String delim) {
    if (!orig.trim().startsWith(response)) {
      return orig;
    }

    return orig.split(delim)[1];
  }

  /**
   * Get the first 4 numbers of the card's primary account number alone.
   *
   * @return First 4 numbers of primary account number
   */
  public static String getFirst4(PaymentCard payment) {
    return getFirst6(payment).substring(0, 4);
  }

  /**
   * Get the last 4 numbers of the card's primary account number alone.
   *
   * @return Last 4 numbers of primary account number or "XXXX" for missing
   * or invalid card data.
   */
  public static String getLast4(PaymentCard payment) {
    if (!isEmpty(payment.last4)) {
      return payment.last4;
    }

    if (payment.transactionData != null) {
      EmvData emvData = new EmvData(payment.transactionData);
      if (null != emvData.last4) {
        return emvData.last4;
      }

      Track2Data track2Data = new Track2Data(payment.transactionData);
      if (null != track2Data.last4) {
        return track2Data.last4;
      }

      ManualPanData manualPanData = new ManualPanData(payment.transactionData);
      if (null != manualPanData.last4) {
        return manualPanData.last4;
      }
    }

    String last4;
    if ((last4 = getLast4FromTrack(payment.maskedTrack1, payment.maskedTrack2)) != null) {
      return last4;
    }

    return "XXXX";
  }

  /**
   * Get the cardholder's name
   *
   * @return Name in EMV track 1 format (LASTNAME/FIRSTNAME) or null if the name cannot be
   * found.
   */
  public static String getName(PaymentCard payment) {

    if (!isEmpty(payment.cardholderName)) {
      return payment.cardholderName;
    }

    if (payment.transactionData != null) {
      CardholderNameData cardholderNameData = new CardholderNameData(payment.transactionData);
      if (null != cardholderNameData.name) {
        return cardholderNameData.name;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (null != track1Data.name) {
        return track1Data.name;
      }
    }

    return getNameFromTrack(payment.maskedTrack1);
  }

  /**
   * Get the cardholder's first name.
   *
   * @return First name.
   */
  public static String getFirstName(PaymentCard payment) {

    if (!isEmpty(payment.firstName)) {
      return payment.firstName;
    }

    if (payment.transactionData != null) {
      CardholderNameData cardholderNameData = new CardholderNameData(payment.transactionData);
      if (null != cardholderNameData.first) {
        return cardholderNameData.first;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (null != track1Data.first) {
        return track1Data.first;
      }
    }
    return getFirstNameFromTrack(payment.maskedTrack1);
  }

  /**
   * Get the cardholder's last name.
   *
   * @return Last name.
   */
  public static String getLastName(PaymentCard payment) {

    if (!isEmpty(payment.lastName)) {
      return payment.lastName;
    }

    if (payment.transactionData != null) {
      CardholderNameData cardholderNameData = new CardholderNameData(payment.transactionData);
      if (null != cardholderNameData.last) {
        return cardholderNameData.last;
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (null != track1Data.last) {
        return track1Data.last;
      }
    }

    return getLastNameFromTrack(payment.maskedTrack1);
  }

  public static String getExpiration(PaymentCard payment) {
    if (payment == null) {
      return null;
    }

    if (!isEmpty(payment.exp)) {
      return payment.exp;
    }

    if (payment.transactionData != null) {
      EmvData emvData = new EmvData(payment.transactionData);
      if (null != emvData.expireYear && null != emvData.expireMonth) {
        return String.format("%s%s", emvData.expireMonth, emvData.expireYear);
      }

      Track1Data track1Data = new Track1Data(payment.transactionData);
      if (null != track1Data.expireYear && null != track1Data.expireMonth) {
        return String.format("%s%s", track1Data.expireMonth, track1Data.expireYear);
      }

      Track2Data track2Data = new Track2Data(payment.transactionData);
      if (null != track2Data.expireYear && null != track2Data.expireMonth) {
        return String.format("%s%s", track2Data.expireMonth, track2Data.expireYear);
      }
    }

    return getExpirationFromTrack(payment.maskedTrack1, payment.maskedTrack2);
  }


  public static EntryType getEntryType(PaymentCard payment) {
    if (payment == null) {
      throw new IllegalArgumentException("Card must not be null");
    }
    if (payment.transactionData != null) {
      if (payment.transactionData.txResult != null) {
        EntryType et = payment.transactionData.txResult.toEntryType();
        if (et != null) {
          return et;
        }
      }
    }
    return (payment.manualEntered ?
        (payment.async ? EntryType.OFFLINE_KEYED : EntryType.KEYED) :
        (payment.async ? EntryType.OFFLINE_SWIPED : EntryType.SWIPED));
  }

  public static CardType2 getCardType(String cardSwipe) {
    if (cardSwipe == null || cardSwipe.length() < 4) {
      return CardType2.UNKNOWN;
    }
    try {
      return getCardType(cardSwipe.toCharArray());
    } catch (Exception e) {
      return CardType2.UNKNOWN;
    }
  }


  public static CardType2 getPaymentCardType(PaymentCard payment) {
    // try the transaction data first
    if (payment.transactionData != null) {

      AidProfile aidProfile = AidProfile.fromString(payment.transactionData.iccApplicationIdentifierCard);
      if (aidProfile != null) {
        CardType2 type = aidProfile.getCardType();
        if (type != null) {
          return type;
        }
      }

      AidProfile terminalAidProfile = AidProfile.fromString(payment.transactionData.iccApplicationIdentifierTerminal);

      if (terminalAidProfile != null) {
        CardType2 type = terminalAidProfile.getCardType();
        if (type != null) {
          return type;
        }
      }
    }

    return getCardType(getFirst6(payment));
  }

  private static CardType2 getCardType(char[] cardNumber) throws Exception {
    if (cardNumber == null || cardNumber.length < 4) {
      throw new IllegalArgumentException("Invalid card swipe/number.");
    }

    if (Arrays.equals(cardNumber, BLANK_FIRST4)) {
      return CardType2.UNKNOWN;
    }

    if (Arrays.equals(cardNumber, BLANK_FIRST6)) {
      return CardType2.UNKNOWN;
    }

    char[] cn = new String(cardNumber).replaceAll("X+$", "").toCharArray();

    int firstCharRep = cn[0];

    if (firstCharRep == '2') {
      if (matchesBINOrRange(new String(cn), "222100-272099")) {
        return CardType2.MC;
      }
    }

    if (cn.length >= 6) {
      String sixAscii = new String(Arrays.copyOfRange(cn, 0, 6));
      int six = Integer.parseInt(sixAscii);
      List<Integer> gc = Lists.newArrayList(
          458612, 458613, 458620, 458621, 458622, 458623, 458624, 458625, 458626,
          458630, 458632, 458650, 458651, 458652, 458653, 458654, 458655,
          458656, 458660, 458661, 458662, 458663, 458664, 458665, 458666,
          458680, 458681, 458685, 458686, 466630, 466631, 466632, 466640,
          466641, 466642, 466643, 466650, 466651, 466652, 466653, 466654,
          466655, 458910, 458920, 458921, 458940, 458950, 458951, 458952,
          458960, 458961, 458970, 458971, 458980, 466920, 466921,
          466940, 466950, 466951, 466990);
      if (gc.contains(six)) return CardType2.GIROCARD;
    }

    if (cn.length >= 5 && cn[0] == '4' && cn[1] == '5' && cn[2] == '8' && cn[3] == '6' && cn[4] == '7')
      return CardType2.GIROCARD;

    if (cn.length >= 4) {
      String fourAscii = new String(Arrays.copyOfRange(cn, 0, 4));
      int four = Integer.parseInt(fourAscii);

      List<Integer> gc = Lists.newArrayList(3572, 4711, 4822, 4825);
      if (gc.contains(four)) return CardType2.GIROCARD;
    }


    if (cn[0] == '6' && cn[1] == '7' && cn[2] == '2' || (cn[0] == '6' && cn[1] == '8' && cn[2] == '0'))
      return CardType2.GIROCARD;

    if (firstCharRep == '4') {
      return CardType2.VISA;
    }

    if (firstCharRep == '5' && cn[1] >= '1' && cn[1] <= '5') {

      return CardType2.MC;

    } else if (firstCharRep == '3' && (cn[1] == '4' || cn[1] == '7')) {

      return CardType2.AMEX;

    } else if (firstCharRep == '3' && (cn[1] == '6' || cn[1] == '8' || cn[1] == '9')) {

      return CardType2.DINERS_CLUB;
    } else if (firstCharRep == '6' && cn[1] == '5') {
      return CardType2.DISCOVER;
    } else if (firstCharRep == '3') {
      int four = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 4)));

      if (four >= 3528 && four <= 3589) {

        return CardType2.JCB;
      } else if (four >= 3088 && four <= 3094) {

        return CardType2.JCB;
      } else if (four >= 3096 && four <= 3102) {

        return CardType2.JCB;
      } else if (four >= 3112 && four <= 3120) {

        return CardType2.JCB;
      } else if (four >= 3158 && four <= 3159) {

        return CardType2.JCB;
      } else if (four >= 3337 && four <= 3349) {

        return CardType2.JCB;
      } else if (four >= 3000 && four <= 3059) {

        return CardType2.DINERS_CLUB;
      } else if (four >= 3090 && four <= 3099) {

        return CardType2.DINERS_CLUB;

      }
    }

    if (cn[0] == '6' && cn[1] == '2') {

      if (cn.length >= 6) {
        int six = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 6)));

        if (six >= 622126 && six < 622926) {
          return CardType2.CHINA_UNION_PAY;
        } else if (six >= 621094 && six < 621095) {
          return CardType2.CHINA_UNION_PAY;
        }
      }

      int four = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 4)));

      if (four >= 6240 && four < 6270) {
        return CardType2.CHINA_UNION_PAY;
      } else if (four >= 6282 && four < 6289) {
        return CardType2.CHINA_UNION_PAY;
      }

    }

    if (cn[0] == '8' && cn[1] == '1') {
      int four = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 4)));

      if (four >= 8100 && four < 8172) {
        return CardType2.CHINA_UNION_PAY;
      }

    }

    if (cn[0] == '6' || cn[0] == '3') {
      int three = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 3)));

      if (three >= 300 && three <= 305) {
        return CardType2.CARTE_BLANCHE;
      } else if (three >= 644 && three <= 649) {
        return CardType2.DISCOVER;
      }

      int four = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 4)));

      if (four == 6011) {
        return CardType2.DISCOVER;
      } else if (four == 6240) {
        return CardType2.DISCOVER;
      } else if (four == 6282) {
        return CardType2.DISCOVER;
      } else if (four >= 6221 && four <= 6229) {
        return CardType2.DISCOVER;
      }
    }

    if (cn.length >= 6) {
      int six = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 6)));
      List<Integer> gc = Lists.newArrayList(601056, 603753, 605011,
          611160, 611161,
          611162, 611163, 611164, 611165, 611166, 611167,
          611168, 611169,
          610510, 610511,
          610512, 610513,
          610514, 610515,
          610516, 610517,
          610518, 610519, 603359,
          603571, 603225,
          601334,
          627209, 627361, 627622);
      if (gc.contains(six)) return CardType2.GIFT_CARD;
    }

    if (cn.length >= 6) {
      int six = Integer.parseInt(new String(Arrays.copyOfRange(cn, 0, 6)));
      List<Integer> snapBIN = Lists.newArrayList(
          507680, 507695, 507706, 610093,
          507719, 507681, 600890, 507707,
          507713, 508139, 508148, 578036,
          507698,  507692,
          601453, 507704, 627485, 601413,
          507709, 504476, 507703, 600528,
          600875, 507711, 610423, 507718,
          507683, 507714, 507716, 507715,
          507701, 610434, 586616, 600486,
          508161, 508132, 507700, 508147,
          507693, 600760, 507712, 507682,
          610470, 508132, 507702, 610098,
          507721, 601036, 507705, 622044,
          507710, 507720, 507708, 505349
      );
      if (snapBIN.contains(six)) return CardType2.EBT;
    }

    // Maestro
    if (cn[0] == '5' && cn[1] == '0' && cn[2] == '0' && cn[3] == '4' && cn[4] == '2' && (cn[5] == '7' || cn[5] == '8')) {
      return CardType2.VISA;
    } else if (cn[0] == '5' && (cn[1] == '0' || cn[1] == '6' || cn[1] == '7' || cn[1] == '8' || cn[1] == '9')) {
      return CardType2.MAESTRO;
    } else if (cn[0] == '6' && (cn[1] == '0' || cn[1] == '1' || cn[1] == '2' || cn[1] == '3' || cn[1] == '4' || cn[1] == '7')) {
      return CardType2.MAESTRO;
    }

    return CardType2.UNKNOWN;
  }

  public static CardType2 getCardTypeFromPaymentCardConfig(String cardType) {
    if (cardType == null) {
      return CardType2.UNKNOWN;
    }
    if (cardType.equals("VISA")) {
      return CardType2.VISA;
    } else if (cardType.equals("VISA DEBITO")) {
      return CardType2.VISA;
    } else if (cardType.equals("MASTERCARD")) {
      return CardType2.MC;
    } else if (cardType.equals("MC DEBIT")) {
      return CardType2.MC;
    } else if (cardType.equals("MAESTRO")) {
      return CardType2.MAESTRO;
    } else if (cardType.equals("AMEX")) {
      return CardType2.AMEX;
    } else if (cardType.equals("GIFT CARD")) {
      return CardType2.GIFT_CARD;
    } else if (cardType.equals("DINERS CLUB")) {
      return CardType2.DINERS_CLUB;
    } else if (cardType.equals("INTERAC")) {
      return CardType2.INTERAC;
    } else {
      return CardType2.OTHER;
    }
  }

  public static class Names {
    public String first = null;
    public String last = null;
  }

  public static Names parseNames(String name) {
    Names names = new Names();
    if (null != name) {
      String[] result = name.split("/");

      if (0 == result.length) {
        names.last = name;
      } else if (1 == result.length) {
        names.last = result[0];
      } else if (2 == result.length) {
        names.last = result[0];
        names.first = result[1];
      } else {
        names.last = name;
      }

    }

    // Trim any leading/trailing whitespace
    if (null != names.last) {
      names.last = names.last.trim();
    }
    if (null != names.first) {
      names.first = names.first.trim();
    }

    return names;
  }

  private static class CardholderNameData {
    private String name = null;
    private String first = null;
    private String last = null;

    CardholderNameData(String iccCardholderName) {
      capture(iccCardholderName);
    }

    CardholderNameData(EmvTransactionData td) {
      if (td == null || td.iccCardholderName == null) {
        return;
      }
      String hex = td.iccCardholderName;
      byte[] bytes = hexStringToByteArray(hex);
      String ascii = new String(bytes);
      capture(ascii);
    }

    private void capture(String iccCardholderName) {
      name = iccCardholderName;
      Names names = parseNames(name);
      first = names.first;
      last = names.last;
    }
  }

  public static final class Track1Data {
    private static final Pattern PATTERN = Pattern
        .compile("(?:(\\d{6})(.+)(\\d{4}))?" +
            "\\^(.{2,26})" +
            "\\^(\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String name = null;
    public String first = null;
    public String last = null;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;

    public Track1Data(String track1) {
      parse(track1);
    }

    public Track1Data(EmvTransactionData td) {
      if (td == null) {
        return;
      }
      parse(td.msrMaskedTrack1);
    }

    private void parse(String track1) {
      if (track1 == null) {
        return;
      }

      Matcher matcher = PATTERN.matcher(track1);
      if (matcher.find()) {
        capture(matcher);
        return;
      }

      String track1Ascii = toAsciiString(track1);
      matcher = PATTERN.matcher(track1Ascii);
      if (matcher.find()) {
        capture(matcher);
      }
    }

    private void capture(Matcher matcher) {
      first6 = matcher.group(1);
      String maskedPan = matcher.group(2);
      last4 = matcher.group(3);
      name = matcher.group(4);
      Names names = parseNames(name);
      first = names.first;
      last = names.last;
      expireYear = matcher.group(5);
      expireMonth = matcher.group(6);
      serviceCode = matcher.group(7);
      if (first6 != null && maskedPan != null && last4 != null) {
        panLength = first6.length() + maskedPan.length() + last4.length();
      }
    }
  }

  public static final class Track2Data {
    private static final Pattern PATTERN = Pattern.compile("(\\d{6})(.+)(\\d{4})=(\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;
    
    public Track2Data(String track2) {
      parse(track2);
    }

    public Track2Data(EmvTransactionData td) {
      if (td == null) {
        return;
      }
      parse(td.msrMaskedTrack2);
    }

    private void parse(String track2) {
      if (track2 == null) {
        return;
      }

      Matcher matcher = PATTERN.matcher(track2);
      if (matcher.find()) {
        capture(matcher);
        return;
      }

      String track2Ascii = toAsciiString(track2);
      matcher = PATTERN.matcher(track2Ascii);
      if (matcher.find()) {
        capture(matcher);
      }
    }

    private void capture(Matcher matcher) {
      first6 = matcher.group(1);
      String maskedPan = matcher.group(2);
      last4 = matcher.group(3);
      expireYear = matcher.group(4);
      expireMonth = matcher.group(5);
      serviceCode = matcher.group(6);
      if (first6 != null && maskedPan != null && last4 != null) {
        panLength = first6.length() + maskedPan.length() + last4.length();
      }
    }
  }

  public static final class EmvData {
    private static final Pattern PATTERN = Pattern
        .compile("(\\d{6})(.*?[fF]+)(\\d{4})[dD](\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;

    public EmvData(String track2) {
      parse(track2);
    }

    public EmvData(EmvTransactionData td) {
      if (td == null) {
        return;
      }
      parse(td.iccMaskedEmv57);
    }

    private void parse(String emv5F2A) {
      if (emv5F2A == null) {
        return;
      }

      Matcher matcher = PATTERN.matcher(emv5F2A);
      if (matcher.find()) {
        capture(matcher);
        return;
      }

      String track2Ascii = toAsciiString(emv5F2A);
      matcher = PATTERN.matcher(track2Ascii);
      if (matcher.find()) {
        capture(matcher);
      }
    }

    private void capture(Matcher matcher) {
      first6 = matcher.group(1);
      String maskedPan = matcher.group(2);
      last4 = matcher.group(3);
      expireYear = matcher.group(4);
      expireMonth = matcher.group(5);
      serviceCode = matcher.group(6);
      if (first6 != null && maskedPan != null && last4 != null) {
        panLength = first6.length() + maskedPan.length() + last4.length();
      }
    }
  }

  public static final class ManualPanData {
    private static final Pattern PATTERN = Pattern.compile("(\\d{6})\\*+(\\d{4})");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;

    public ManualPanData(String track2) {
      parse(track2);
    }

    public ManualPanData(EmvTransactionData td) {
      if (td == null) {
        return;
      }
      parse(td.maskedManualPan);
    }

    private void parse(String maskedEmv57) {
      if (maskedEmv57 == null) {
        return;
      }
      
      String maskedEmvAscii = toAsciiString(maskedEmv57);
      Matcher matcher = PATTERN.matcher(maskedEmvAscii);
      if (matcher.find()) {
        panLength = maskedEmvAscii.length();
        first6 = matcher.group(1);
        last4 = matcher.group(2);
      }
    }
  }

  //region Mag stuff: static

  public static boolean isPinEntryRequired(String serviceCode) {
    if (serviceCode.length() < 3) {
      return false;
    }

    // Retrieve the third character from the service code
    char thirdNumber = serviceCode.charAt(2);

    if (thirdNumber == '0' ||
        thirdNumber == '5' ||
        thirdNumber == '6' ||
        thirdNumber == '7') {
      return true;
    }

    return false;
  }

  public static boolean isPositiveAuthorizationOnly(String serviceCode) {
    if (serviceCode.length() < 2) {
      return false;
    }

    // Retrieve the second character from the service code
    char secondNumber = serviceCode.charAt(1);

    if (secondNumber == '2') {
      return true;
    }

    return false;
  }
  public static boolean isChipCard(String serviceCode) {
    if (serviceCode.length() > 0) {
      // Find the starting number
      char firstChar = serviceCode.charAt(0);

      if (firstChar == '6' || firstChar == '2') {
        return true;
      }
    }

    return false;
  }

  //endregion Mag stuff: static

  public static boolean validateCard(String ccNum) {

    // Luhn checksum, starting from the rightmost digit

    // Check for null
    if ((ccNum == null) || ccNum.isEmpty()) {
      return false;
    }

    int checkSum = 0;
    int nDigits = ccNum.length();
    int parity = 1;
    for (int i = nDigits - 1; i >= 0; i--) {
      char c = ccNum.charAt(i);
      if (!Character.isDigit(c)) {
        return false;
      }

      int digit = Integer.parseInt("" + c);
      if (parity == 0) {
        digit <<= 1;
      }
      if (digit > 9) {
        digit -= 9;
      }
      checkSum += digit;
      parity = 1 ^ parity;
    }

    return ((checkSum % 10) == 0 && isWholePositiveNumber(ccNum));
  }

  private static boolean isWholePositiveNumber(String str) {
    if (str == null) {
      return false;
    }
    char[] chars = str.toCharArray();
    for (char character : chars) {
      if (!Character.isDigit(character)) {
        return false;
      }
    }
    return true;
  }

  public static boolean validateCardExpiry(String exp) {
    if (exp == null || exp.length() != 4) {
      return false;
    }

    Calendar now = Calendar.getInstance();

    int currentMonth = now.get(Calendar.MONTH) + 1;
    int currentYear = now.get(Calendar.YEAR) % 100;

    String expMonth = exp.substring(0, 2);
    String expYear = exp.substring(2, 4);

    int expMonthValue = Integer.parseInt(expMonth);
    int expYearValue = Integer.parseInt(expYear);

    if (expYearValue > currentYear) {
      if (expMonthValue >= 1 && expMonthValue < 13) {
        return true;
      }
    } else if (expMonthValue < 13 && expMonthValue >= currentMonth) {
      if (expYearValue >= currentYear) {
        return true;
      }
    }

    return false;
  }

  public static boolean validateCvv(String number, String cvv) {
    CardType2 cardType = getCardType(number);

    if (cvv == null) {
      return false;
    }

    boolean result;

    if (cardType.equals(CardType2.AMEX)) {
      result = cvv.length() == 4;
    } else {
      result = cvv.length() == 3;
    }

    return result;
  }

   public static boolean matchesBINOrRange(String bin, String range) {
    if (bin == null || bin.trim().length() == 0 || range == null || range.trim().length() == 0) {
      return false;
    }

    String rangeA = range;
    String rangeB = range;
    if (range.indexOf('-') >= 0) {
      String[] values = range.split("-");
      rangeA = values[0];
      rangeB = values[1];
    }

    int maxLength = Math.max(rangeA.length(), rangeB.length());

    char[] minArray = createArrayForCompare(rangeA, maxLength, '0');
    char[] maxArray = createArrayForCompare(rangeB, maxLength, '9');
    char[] binArray = createArrayForCompare(bin, maxLength, '0');

    int min = Integer.parseInt(new String(minArray));
    int max = Integer.parseInt(new String(maxArray));
    int binInt = Integer.parseInt(new String(binArray));

    return binInt >= min && binInt <= max;
  }

  private static char[] createArrayForCompare(String original, int maxLength, char pad) {
    char[] result = new char[maxLength];
    for (int i=0; i<maxLength; ++i) {
      if (i < original.length()) {
        result[i] = original.charAt(i);
      } else {
        result[i] = pad;
      }
    }
    return result;
  }

  public static String referenceNumberFromStan(Long stan) {
    return getYJJJ() + String.format("%08d", (stan % 99999999L));
  }

  public static String getYJJJ() {
    Calendar now = Calendar.getInstance();
    return String.format("%d%03d", now.get(Calendar.YEAR) % 10, now.get(Calendar.DAY_OF_YEAR));
  }

  private byte[] tail;
  private byte[] head;
  public CardUtils(byte[] head, byte[] tail) {
    this.tail = Arrays.copyOf(tail, tail.length);
    this.head = Arrays.copyOf(head, head.length);
  }

  public long getHeadLong() {
    final String headStr = AidUtils.toHex(head);
    return Long.parseLong(headStr, 16);
  }

  public byte[] getTail() {
    return Arrays.copyOf(tail, tail.length);
  }

  public byte[] getHead() {
    return Arrays.copyOf(head, head.length);
  }

  public String getTailHex() {
    return AidUtils.toHex(tail);
  }


  public byte[] toPrefixedBytes(int lengthOfPrefix) {
    // head is right-aligned in the prefix, followed by a 2 byte tail length and the tail
    byte[] nHead = getHead();
    byte[] nTail = getTail();
    byte[] asOne = new byte[lengthOfPrefix + 2 + nTail.length];

    int lengthBefore = lengthOfPrefix;
    int startOfPrefix = lengthBefore - nHead.length;
    System.arraycopy(nHead, 0, asOne, startOfPrefix, nHead.length);

    // we have 2 bytes to specify the length. Let's go big endian

    asOne[lengthBefore] = (byte) (nTail.length >> 8);
    asOne[lengthBefore + 1] = (byte) (nTail.length);
    System.arraycopy(nTail, 0, asOne, lengthOfPrefix + 2, nTail.length);

    return asOne;
  }

  @Override
  public String toString() {
    return AidUtils.toHex(this.getHead()) + ": " + getTailHex();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CardUtils cardUtils = (CardUtils) o;

    if (!Arrays.equals(this.tail, cardUtils.tail)) return false;
    return Arrays.equals(this.head, cardUtils.head);
  }

  @Override
  public int hashCode() {
    int result = Arrays.hashCode(this.tail);
    result = 31 * result + Arrays.hashCode(this.head);
    return result;
  }

}
