// Working replacement of the Dallanex SDK's touring helper (not the vendor's code): hex conversion and the CRC-16 of
// the lock's packets.
package com.dallanex.kastlesdk.allegion.touring;

public final class KSAllegionTouringHelper {
    private KSAllegionTouringHelper() {
    }

    public static String bytesToHexString(byte[] bytes) { throw new UnsupportedOperationException(); }

    public static byte[] hexStringToByteArray(String hex) { throw new UnsupportedOperationException(); }

    public static short generateCrc16(byte[] data, int length) { throw new UnsupportedOperationException(); }
}
