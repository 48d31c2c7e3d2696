/*
 * Mutable answer object filled through setters; both fields stay null until they are set.
 */
package com.tortebex.easylink.model;

import java.util.List;

/**
 * The host's answer to an application selection: a status ("SUCCESS" or "NO_APP") and the chosen
 * application.
 */
public class AppSelectResponse {
    private String status;
    /**
     * Stored and returned as the same list object, so later changes made through either reference
     * are seen by the other.
     */
    private List<AppList> appList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AppList> getAppList() {
        return appList;
    }

    public void setAppList(List<AppList> appList) {
        this.appList = appList;
    }

    /**
     * Pairs an application label with its index; appIndex is 0 until setAppIndex is called.
     */
    public static class AppList {
        private String appLabel;
        private int appIndex;

        public String getAppLabel() {
            return appLabel;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }

        public int getAppIndex() {
            return appIndex;
        }

        public void setAppIndex(int appIndex) {
            this.appIndex = appIndex;
        }
    }
}
