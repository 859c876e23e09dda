// Stand-in for the mediation host: the envelope of a server response, {"code":..,"data":..}.
package com.yd.saas.hm.media.model;

public class BaseBean<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
