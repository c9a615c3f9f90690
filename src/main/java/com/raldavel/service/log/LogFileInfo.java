package com.raldavel.service.log;

/**
 * One log file as listLogs reports it.
 */
public class LogFileInfo {
    private String fileName;
    private String filePath;
    private long lastModified;
    private long fileSize;

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
}
