// Working replacement of a Dallanex SDK model (not the vendor's code): a list of readers.

package com.dallanex.kastlesdk.services.api.model.response;

import java.util.List;

public class KSReadersData {
    private List<KSReaderInfo> readersDataList;

    public List<KSReaderInfo> getReadersDataList() { return readersDataList; }
    public void setReadersDataList(List<KSReaderInfo> readersDataList) { this.readersDataList = readersDataList; }
}
