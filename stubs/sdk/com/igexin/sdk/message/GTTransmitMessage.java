/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which is not served here, and for its server: only the
 * members the app calls. The client id is made here once per install; a message from the push server is an
 * intent to the app's GTIntentService carrying EXTRA_PAYLOAD.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
