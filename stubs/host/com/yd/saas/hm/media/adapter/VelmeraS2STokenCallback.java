// Stand-in for the mediation host: receives the token of a server-to-server bid.
package com.yd.saas.hm.media.adapter;

public interface VelmeraS2STokenCallback {

    void onBidToken(String token);
}
