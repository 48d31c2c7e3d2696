/*
 * Holds the selection fields of one application as a Serializable bean with plain getters and
 * setters. String fields start as empty strings rather than null, so getters never return null
 * unless a setter was given null. No setter validates or links its value to any other field.
 */
package com.tortebex.easylink.model;

import java.io.Serializable;

public class AppSelectRequest implements Serializable {
    private String appPreName = "";
    private String appLabel = "";
    private String issDiscrData = "";
    private String aid = "";
    /**
     * Set on its own. Nothing here derives it from aid or checks it against aid's length.
     */
    private int aidLen;
    /**
     * No range is enforced. The value is stored exactly as given.
     */
    private int priority;
    private String appName = "";
    private String SWAB = "";

    public String getAid() {
        return aid;
    }

    public int getAidLen() {
        return aidLen;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPreName() {
        return appPreName;
    }

    public String getIssDiscrData() {
        return issDiscrData;
    }

    public int getPriority() {
        return priority;
    }

    public String getSWAB() {
        return SWAB;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAidLen(int aidLen) {
        this.aidLen = aidLen;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPreName(String appPreName) {
        this.appPreName = appPreName;
    }

    public void setIssDiscrData(String issDiscrData) {
        this.issDiscrData = issDiscrData;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSWAB(String SWAB) {
        this.SWAB = SWAB;
    }

    @Override
    public String toString() {
        // Prints every field for logging. Only appLabel appears without surrounding quotes.
        return "AppSelectRequest{" +
                "appPreName='" + appPreName + '\'' +
                ", appLabel=" + appLabel +
                ", issDiscrData='" + issDiscrData + '\'' +
                ", aid='" + aid + '\'' +
                ", aidLen=" + aidLen +
                ", priority=" + priority +
                ", appName='" + appName + '\'' +
                ", SWAB='" + SWAB + '\'' +
                '}';
    }
}
