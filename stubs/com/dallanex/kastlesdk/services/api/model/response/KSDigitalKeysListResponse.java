// Working replacement of a Dallanex SDK model (not the vendor's code): the user's digital keys.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import java.util.List;

public class KSDigitalKeysListResponse extends KSServiceResponse {
    private List<KSDigitalKeyModel> digitalKeyModelList;

    public List<KSDigitalKeyModel> getDigitalKeyModelList() { return digitalKeyModelList; }
    public void setDigitalKeyModelList(List<KSDigitalKeyModel> digitalKeyModelList) { this.digitalKeyModelList = digitalKeyModelList; }
}
