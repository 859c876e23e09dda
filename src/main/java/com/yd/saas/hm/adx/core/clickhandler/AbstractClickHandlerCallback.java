/*
 * Called by a handler to let its chain run the next handler.
 */
package com.yd.saas.hm.adx.core.clickhandler;

public interface AbstractClickHandlerCallback {
    void callback();
}
