// Stand-in for the mediation host: an error with a code and a message.
package com.yd.saas.hm.media;

public interface VelmeraError {

    int getCode();

    String getMessage();
}
