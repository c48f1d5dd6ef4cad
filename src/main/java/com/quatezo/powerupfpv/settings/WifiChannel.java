package com.quatezo.powerupfpv.settings;

/**
 * One network of the drone's WiFi scan: its SSID, signal (RSSI in dBm) and channel.
 */
public class WifiChannel {

    /**
     * An RSSI at or below this many dBm counts as no signal, strength 0.
     */
    private static final int RSSI_FLOOR = -100;

    private final String ssid;
    private final short rssi;
    private final byte channel;

    public WifiChannel(String ssid, short rssi, byte channel) {
        this.ssid = ssid;
        this.rssi = rssi;
        this.channel = channel;
    }

    /**
     * The signal above the floor, so a stronger network gives a higher value: -30 dBm gives 70,
     * -80 dBm gives 20.
     */
    public int getStrength() {
        return Math.max(0, rssi - RSSI_FLOOR);
    }

    public int getChannel() {
        return channel;
    }
}
