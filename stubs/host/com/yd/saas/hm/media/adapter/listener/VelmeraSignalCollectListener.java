// Stand-in for the mediation host: receives the signals an adapter collects (none here call it).
package com.yd.saas.hm.media.adapter.listener;

public interface VelmeraSignalCollectListener {
}
