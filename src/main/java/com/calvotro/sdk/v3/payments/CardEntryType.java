package com.calvotro.sdk.v3.payments;

/**
 * How the card was read; declares every name core.EntryType has.
 */
public enum CardEntryType {
  SWIPED,
  KEYED,
  OFFLINE_SWIPED,
  OFFLINE_KEYED,
  EMV_CONTACT,
  EMV_CONTACTLESS,
  MSD_CONTACTLESS,
  PINPAD_MANUAL_ENTRY
}
