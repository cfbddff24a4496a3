package com.wellato.mobilefabric.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/*
 * Stand-in for the shared library's network helper.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** @return the first hardware address of this machine, else its host name */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nic.getHardwareAddress();
                if (mac != null && mac.length > 0 && !nic.isLoopback()) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return text.toString();
                }
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
