// Stand-in for the mediation host: the error an adapter reports to the host.
package com.yd.saas.hm.media;

public class VelmeraAdapterError implements VelmeraError {

    private final int code;
    private final String message;

    public VelmeraAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
