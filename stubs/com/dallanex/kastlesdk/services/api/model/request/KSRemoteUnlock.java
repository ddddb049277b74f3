// Working replacement of a Dallanex SDK model (not the vendor's code): the reader to unlock remotely.

package com.dallanex.kastlesdk.services.api.model.request;

public class KSRemoteUnlock {
    private int readerId;
    private String readerDesignator;

    public int getReaderId() { return readerId; }
    public void setReaderId(int readerId) { this.readerId = readerId; }
    public String getReaderDesignator() { return readerDesignator; }
    public void setReaderDesignator(String readerDesignator) { this.readerDesignator = readerDesignator; }
}
