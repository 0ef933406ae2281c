package com.welnono.giftcard.nfc;

import android.nfc.tech.NfcV;

/**
 * Reads an ISO 15693 (NfcV) tag that MainActivity has connected.
 */
public class NfcVUtil {

    private final NfcV nfcV;

    public NfcVUtil(NfcV nfcV) {
        this.nfcV = nfcV;
    }

    /**
     * The tag's UID in hex, most significant byte first as ISO 15693 writes it: the reverse of
     * Tag.getId(). An empty id gives "".
     */
    public String getUID() {
        byte[] id = nfcV.getTag().getId();
        StringBuilder uid = new StringBuilder();
        for (int i = id.length - 1; i >= 0; i--) {
            uid.append(String.format("%02X", id[i]));
        }
        return uid.toString();
    }
}
