// Stand-in for the mediation host: a location a privacy controller may hand out (none of its
// members are read here).
package com.yd.saas.hm.common.device;

public class CommonLocation {
}
