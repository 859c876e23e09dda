// Stand-in for the mediation host: the kind of a native ad's main material.
package com.yd.saas.hm.media;

public enum AdMaterialType {
    VIDEO,
    IMAGE
}
