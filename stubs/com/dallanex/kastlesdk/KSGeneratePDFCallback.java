// Working replacement of a Dallanex SDK callback (not the vendor's code): the result of a log export.
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.logging.model.KSPDFDataModel;

public interface KSGeneratePDFCallback {
    void onPDFGenerated(KSPDFDataModel dataModel);
}
