package com.tortebex.easylink.model;

/**
 * The two kinds of data the reader holds: configuration data (two-byte tags such as 03 01) and
 * transaction data (EMV tags such as 9F02).
 */
public class DataModel {
    public enum DataType {
        CONFIGURATION_DATA(1),
        TRANSACTION_DATA(2);

        private final int value;

        DataType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }

        public static DataType fromValue(int value) {
            for (DataType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
