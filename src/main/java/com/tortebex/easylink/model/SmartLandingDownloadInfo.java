/*
 * Holds the download file name, the original file name and the version of one downloaded file.
 * Build it with the no-argument constructor and setters, or with all three values at once. Nothing
 * checks or relates the fields.
 */
package com.tortebex.easylink.model;

public class SmartLandingDownloadInfo {

    private String downloadFileName;
    private String originalFileName;
    private String version;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public SmartLandingDownloadInfo() {

    }

    public SmartLandingDownloadInfo(String downloadFileName, String originalFileName, String version) {
        this.downloadFileName = downloadFileName;
        this.originalFileName = originalFileName;
        this.version = version;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The download name comes first with no label, and any unset field prints as "null".
        return downloadFileName + "; originalName: " + originalFileName + "; version: " + version;
    }
}
