package com.solvavo.middleware.tool;

/**
 * Where a recorded call is written: the path of its files without their suffix.
 */
public class RecordingDetails {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
