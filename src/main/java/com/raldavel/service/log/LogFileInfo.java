package com.raldavel.service.log;

/**
 * One log file as listLogs reports it.
 */
public class LogFileInfo {
    private String fileName;
    private String filePath;
    private long lastModified;
    private long fileSize;

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public long getLastModified() { return lastModified; }

    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    public long getFileSize() { return fileSize; }

    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
}
