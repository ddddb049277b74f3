// Working replacement of a Dallanex SDK model (not the vendor's code): the answer to a remote unlock.

package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSRemoteUnlockResponse extends KSServiceResponse {
}
