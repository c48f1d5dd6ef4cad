/*
 * Holds a list of Wi-Fi network strings and returns that same list, not a copy, from its getter.
 */
package com.quatezo.powerupfpv.events;

import java.util.ArrayList;

public class WifiSelectionDialogEvent {

    private ArrayList<String> wifiNetworks;

    public WifiSelectionDialogEvent(ArrayList<String> wifiNetworks) {
        this.wifiNetworks = wifiNetworks;
    }

    public ArrayList<String> getWifiNetworks() {
        return wifiNetworks;
    }
}
