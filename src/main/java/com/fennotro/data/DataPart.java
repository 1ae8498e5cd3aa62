/*
 * A plain value holder for one file part; the constructor keeps the given byte array itself, so
 * later changes to that array show in getContent.
 */
package com.fennotro.data;

/**
 * One file part of a VolleyMultipartRequest: its file name, bytes and MIME type.
 */
public class DataPart {

    private String fileName;
    private byte[] content;
    private String type;

    public DataPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
