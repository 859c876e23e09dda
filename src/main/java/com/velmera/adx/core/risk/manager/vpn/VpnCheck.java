/*
 * Detects an active VPN in two independent ways. networkCapabilityCheck asks ConnectivityManager
 * whether a network carries the VPN transport: first the active network on API 23 and later, then
 * every network it knows. interfaceCheck scans network interfaces that are up for tun, tap or ppp
 * name prefixes. Both methods are static and keep no state. Each catches every Throwable, prints
 * its message and answers false, so false can mean either that no VPN was found or that the check
 * failed.
 */
package com.velmera.adx.core.risk.manager.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class VpnCheck {
    /**
     * Prefixes are compared with the lowercased interface name, so names such as "tun0" or "PPP1"
     * both match.
     */
    private static final String[] VPN_INTERFACES = new String[]{"tun", "tap", "ppp"};

    public static boolean networkCapabilityCheck(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // getActiveNetwork exists only from API 23 (M); on older devices only the all-networks
            // scan below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null && hasVpnTransport(cm, activeNetwork)) {
                    return true;
                }
            }

            // Scanning every network also catches a VPN on a network that is not the active one. A
            // null array simply skips the scan and gives false.
            Network[] allNetworks = cm.getAllNetworks();
            if (allNetworks != null) {
                for (Network network : allNetworks) {
                    if (hasVpnTransport(cm, network)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    private static boolean hasVpnTransport(ConnectivityManager cm, Network network) {
        try {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            // Null capabilities, for example for a network that has gone away, count as no VPN
            // rather than an error.
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

    public static boolean interfaceCheck() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Interfaces that are down are skipped, so a tunnel that is configured but
                // inactive does not count.
                if (!networkInterface.isUp()) {
                    continue;
                }
                String name = networkInterface.getName();
                if (name == null) {
                    continue;
                }

                name = name.toLowerCase();
                for (String vpnInterfacePrefix : VPN_INTERFACES) {
                    if (name.startsWith(vpnInterfacePrefix)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            System.err.println(e.getMessage());
        }
        return false;
    }

}
