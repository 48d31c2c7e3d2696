/*
 * Holds one service charge's amount, name and id, any of which may be null.
 */
package com.calvotro.core.item;

public class ServiceChargeData {
    public Long amount;
    public String name;
    public String id;

}
