/*
 * Mutable holder for payment details: seven private fields with a getter and setter each. Every
 * field stays null until its setter runs, and no check is made on any value.
 */
package com.calvotro.payment.tip.details;

import java.util.Date;

public final class PaymentDetails {
    private String code;
    private String currency;
    private String description;
    private String note;
    private String reference;
    private Date timestamp;
    private String token;

    public final String getReference() {
        return this.reference;
    }

    public final void setReference(String str) {
        this.reference = str;
    }

    public final Date getTimestamp() {
        return this.timestamp;
    }

    /**
     * Stores the given Date object itself, so later changes to it by the caller show up through
     * getTimestamp.
     */
    public final void setTimestamp(Date date) {
        this.timestamp = date;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final void setCurrency(String str) {
        this.currency = str;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String str) {
        this.code = str;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String str) {
        this.note = str;
    }
}
