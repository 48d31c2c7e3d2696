package com.calvotro.core.model.identity;

/**
 * An identity document shown by the customer.
 */
public class IdentityDocument {
  public String type;
  public String number;
}
