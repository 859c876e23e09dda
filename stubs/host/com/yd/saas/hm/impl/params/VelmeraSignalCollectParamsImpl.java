// Stand-in for the mediation host: the parameters of a signal collection (none are read here).
package com.yd.saas.hm.impl.params;

public class VelmeraSignalCollectParamsImpl {
}
