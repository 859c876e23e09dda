package com.yd.saas.hm.adx.sdk.bridge;

import java.util.Map;

/**
 * How {@link HttpBridge} encodes the body, decodes the reply and which headers it sends.
 */
public interface BridgeHttpInterceptor {

    /**
     * The JSON body in, the bytes to send out.
     */
    byte[] onEncryption(String input);

    /**
     * The reply text in, the JSON to parse out.
     */
    String onDecryption(String input);

    /**
     * Sent as request properties on every request. A null map throws inside HttpBridge and ends in
     * onFailure(-1).
     */
    Map<String, String> getHeader();
}
