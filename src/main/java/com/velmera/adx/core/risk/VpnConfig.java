package com.velmera.adx.core.risk;

/**
 * Mutable flag, false by default, that turns on the VPN section.
 */
class VpnConfig {
    public boolean isCheckVpn = false;
}
