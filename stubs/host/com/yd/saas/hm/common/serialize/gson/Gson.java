// Stand-in for the mediation host: its relocated Gson name, handing on to com.google.gson.Gson.
package com.yd.saas.hm.common.serialize.gson;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
