package com.calvotro.payment.model;

import java.util.Arrays;

/**
 * One EMV application offered for selection: its label, AID and whether the cardholder must
 * confirm it, with the terminal AID, template TLV, priority and preferred name that the kernel
 * reported. Two candidates are equal when all of these are.
 */
public final class AidCandidate {
    private final String label;
    private final byte[] aid;
    private final boolean confirmationRequired;
    private byte[] terminal;
    private byte[] tlv;
    private Integer priority;
    private String preferredName;

    public AidCandidate(String label, byte[] aid, boolean confirmationRequired) {
        this.label = label;
        this.aid = aid;
        this.confirmationRequired = confirmationRequired;
    }

    public String getLabel() { return label; }
    public byte[] getAid() { return aid; }
    public boolean getRequiresConfirmation() { return confirmationRequired; }
    /** The name that candidates sharing one application are grouped by: the label. */
    public String getAppName() { return label; }
    public byte[] getTerminal() { return terminal; }
    public void setTerminal(byte[] terminal) { this.terminal = terminal; }
    public byte[] getTlv() { return tlv; }
    public void setTlv(byte[] tlv) { this.tlv = tlv; }
    /** The application template, kept as the candidate's TLV. */
    public void setTemplate(byte[] template) { this.tlv = template; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public String getPreferredName() { return preferredName; }
    public void setPreferredName(String preferredName) { this.preferredName = preferredName; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AidCandidate)) return false;
        AidCandidate other = (AidCandidate) o;
        return confirmationRequired == other.confirmationRequired
                && java.util.Objects.equals(label, other.label)
                && Arrays.equals(aid, other.aid)
                && Arrays.equals(terminal, other.terminal)
                && Arrays.equals(tlv, other.tlv)
                && java.util.Objects.equals(priority, other.priority)
                && java.util.Objects.equals(preferredName, other.preferredName);
    }

    @Override
    public int hashCode() {
        return 31 * java.util.Objects.hash(label, confirmationRequired, priority, preferredName)
                + Arrays.hashCode(aid);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        if (aid != null) for (byte b : aid) hex.append(String.format("%02X", b));
        return "AidCandidate(label=" + label + ", aid=" + hex + ", confirmationRequired="
                + confirmationRequired + ")";
    }
}
