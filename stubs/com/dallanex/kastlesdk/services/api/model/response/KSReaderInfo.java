// Working replacement of a Dallanex SDK model (not the vendor's code): one reader as the service lists it.

package com.dallanex.kastlesdk.services.api.model.response;

public class KSReaderInfo {
    private int readerId;
    private int readerModeOfOperation;
    private String description;
    private String readerDesignator;
    private String readerModeOfOperationString;
    private int readerType;
    private String readerTypeString;

    public int getReaderId() { return readerId; }
    public void setReaderId(int readerId) { this.readerId = readerId; }
    public int getReaderModeOfOperation() { return readerModeOfOperation; }
    public void setReaderModeOfOperation(int readerModeOfOperation) { this.readerModeOfOperation = readerModeOfOperation; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getReaderDesignator() { return readerDesignator; }
    public void setReaderDesignator(String readerDesignator) { this.readerDesignator = readerDesignator; }
    public String getReaderModeOfOperationString() { return readerModeOfOperationString; }
    public void setReaderModeOfOperationString(String readerModeOfOperationString) { this.readerModeOfOperationString = readerModeOfOperationString; }
    public int getReaderType() { return readerType; }
    public void setReaderType(int readerType) { this.readerType = readerType; }
    public String getReaderTypeString() { return readerTypeString; }
    public void setReaderTypeString(String readerTypeString) { this.readerTypeString = readerTypeString; }
}
