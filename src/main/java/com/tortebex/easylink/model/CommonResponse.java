package com.tortebex.easylink.model;

/**
 * The host's answer to a reader prompt: "SUCCESS" or another status.
 */
public class CommonResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
