/*
 * Answers two connectivity questions through the application context: whether the active network
 * is connected, and whether any interface that is up has a tunnel-style name.
 */
package com.ixrovio.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrovio.library.app.BaseApp;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return whether a network connection is up
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvaliable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, which counts as not available.
        return info != null && info.isConnected();
    }

    /**
     * @return whether a VPN interface (tun/ppp/ipsec) is up
     */
    public static boolean isVpnConnected() {
        try {
            // Interfaces are matched by name prefix only, so any interface that is up and named
            // tun, ppp or ipsec counts, whatever traffic it carries.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            // A failed interface query, or a null enumeration that makes Collections.list throw,
            // both report no VPN.
            return false;
        }
        return false;
    }
}
