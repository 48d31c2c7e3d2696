package com.calvotro.core;

/**
 * How the card data was entered.
 */
public enum EntryType {
  SWIPED,
  KEYED,
  OFFLINE_SWIPED,
  OFFLINE_KEYED,
  EMV_CONTACT,
  EMV_CONTACTLESS,
  MSD_CONTACTLESS,
  PINPAD_MANUAL_ENTRY
}
