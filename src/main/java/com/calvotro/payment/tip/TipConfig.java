/*
 * Holds one tip option as public mutable fields, filled either directly or through a chain of
 * constructors that default the missing values to null.
 */
package com.calvotro.payment.tip;

public class TipConfig {

    public String id;
    public Boolean isEnabled;
    public String name;
    public Long percentage;
    public Long amount;
    public Long flatTip;

    public static final class Defaults {
        public static final byte[] bytes = {2};
    }

    /**
     * Leaves every field null, including isEnabled.
     */
    public TipConfig() {
    }

    public TipConfig(String id, String name, Long percentage, boolean isEnabled) {
        // Delegates with amount null; the primitive isEnabled is boxed, so it is never null here.
        this(id, name, percentage, null, isEnabled);
    }

    public TipConfig(String id, String name, Long percentage, Long amount, boolean isEnabled) {
        // Delegates with flatTip null.
        this(id, name, percentage, amount, isEnabled, null);
    }

    public TipConfig(String id, String name, Long percentage, Long amount, boolean isEnabled, Long flatTip) {
        this.id = id;
        this.name = name;
        this.percentage = percentage;
        this.isEnabled = isEnabled;
        this.amount = amount;
        this.flatTip = flatTip;
    }
}
