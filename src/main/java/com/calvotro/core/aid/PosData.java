package com.calvotro.core.aid;

/**
 * Point-of-sale data elements kept as strings. No format is checked here.
 */
public class PosData {
    public String transactionInitiation;       // Transaction Init

    public String posEntryMode;                // POS Entry Mode

    public String posEntryModeCapability;// POS Entry Mode Capability

    public String terminalEntryCapability;// Terminal Entry Capability

    public String posConditionCode;       // POS Condition Code
    
    public String terminalCategoryCode;   // Terminal Category Code
}
