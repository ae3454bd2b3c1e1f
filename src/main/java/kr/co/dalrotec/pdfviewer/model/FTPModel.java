package kr.co.dalrotec.pdfviewer.model;

/**
 * A file listed on the FTP server that is to be downloaded: its name and its size in bytes.
 */
public class FTPModel {

    private String fileName;
    private long fileSize;

    public FTPModel(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() { return fileName; }

    public long getFileSize() { return fileSize; }
}
