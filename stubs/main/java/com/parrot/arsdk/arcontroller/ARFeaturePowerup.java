/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARFeaturePowerup): the PowerUp's
   commands, and the argument keys of the PowerUp commands it sends. Each send/set is accepted
   (ARCONTROLLER_OK) and kept, see getLastSent. Enabling the video stream configures the stream
   listeners' decoder (MJPEG), as the device does when it starts streaming. */
package com.parrot.arsdk.arcontroller;

import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORK_WIFISCAN_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM;

/**
 * Each call is only recorded by its method name and answered with ARCONTROLLER_OK, and no device
 * answers with state changes, whereas the ARSDK sends each command to the connected PowerUp.
 */
public class ARFeaturePowerup extends ARFeature {

    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE = "arcontroller_dictionary_key_powerup_mediarecordstate_videostatechangedv2_state";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_ERROR = "arcontroller_dictionary_key_powerup_mediarecordstate_videostatechangedv2_error";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE = "arcontroller_dictionary_key_powerup_videosettingsstate_videomodechanged_mode";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_SOUNDSSTATE_BUZZCHANGED_ENABLED = "arcontroller_dictionary_key_powerup_soundsstate_buzzchanged_enabled";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE = "arcontroller_dictionary_key_powerup_pilotingstate_flyingstatechanged_state";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_MOTORMODECHANGED_MODE = "arcontroller_dictionary_key_powerup_pilotingstate_motormodechanged_mode";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_LINKQUALITYCHANGED_QUALITY = "arcontroller_dictionary_key_powerup_networkstate_linkqualitychanged_quality";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_SSID = "arcontroller_dictionary_key_powerup_networkstate_wifiscanlistchanged_ssid";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_RSSI = "arcontroller_dictionary_key_powerup_networkstate_wifiscanlistchanged_rssi";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND = "arcontroller_dictionary_key_powerup_networkstate_wifiscanlistchanged_band";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_CHANNEL = "arcontroller_dictionary_key_powerup_networkstate_wifiscanlistchanged_channel";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE = "arcontroller_dictionary_key_powerup_networksettingsstate_wifiselectionchanged_type";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND = "arcontroller_dictionary_key_powerup_networksettingsstate_wifiselectionchanged_band";
    public static final String ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_CHANNEL = "arcontroller_dictionary_key_powerup_networksettingsstate_wifiselectionchanged_channel";

    private final ARDeviceController deviceController;

    ARFeaturePowerup(ARDeviceController deviceController) {
        this.deviceController = deviceController;
    }

    /**
     * The ARSDK keeps PCMD values and resends them to the device on its own schedule; this stub
     * only stores the byte.
     */
    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDThrottle(byte throttle) {
        return sent("setPilotingPCMDThrottle", throttle);
    }

    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDRoll(byte roll) {
        return sent("setPilotingPCMDRoll", roll);
    }

    public ARCONTROLLER_ERROR_ENUM sendPilotingUserTakeOff(byte state) {
        return sent("sendPilotingUserTakeOff", state);
    }

    public ARCONTROLLER_ERROR_ENUM sendPilotingMotorMode(ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM mode) {
        return sent("sendPilotingMotorMode", mode);
    }

    public ARCONTROLLER_ERROR_ENUM sendNetworkSettingsWifiSelection(ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM type,
                                                                    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM band,
                                                                    byte channel) {
        return sent("sendNetworkSettingsWifiSelection", type, band, channel);
    }

    public ARCONTROLLER_ERROR_ENUM sendNetworkWifiScan(ARCOMMANDS_POWERUP_NETWORK_WIFISCAN_BAND_ENUM band) {
        return sent("sendNetworkWifiScan", band);
    }

    public ARCONTROLLER_ERROR_ENUM sendMediaRecordVideoV2(ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_ENUM record) {
        return sent("sendMediaRecordVideoV2", record);
    }

    public ARCONTROLLER_ERROR_ENUM sendMediaRecordPictureV2() {
        return sent("sendMediaRecordPictureV2");
    }

    public ARCONTROLLER_ERROR_ENUM sendSoundsBuzz(byte enable) {
        return sent("sendSoundsBuzz", enable);
    }

    public ARCONTROLLER_ERROR_ENUM sendVideoSettingsVideoMode(ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM mode) {
        return sent("sendVideoSettingsVideoMode", mode);
    }

    public ARCONTROLLER_ERROR_ENUM sendMediaStreamingVideoEnable(byte enable) {
        ARCONTROLLER_ERROR_ENUM result = sent("sendMediaStreamingVideoEnable", enable);
        // Listeners' configureDecoder runs at once on the caller's thread, before this returns;
        // the ARSDK calls it from its own thread once the stream starts.
        if (enable != 0) {
            deviceController.configureStream(new ARControllerCodec(ARCONTROLLER_STREAM_CODEC_TYPE_ENUM.ARCONTROLLER_STREAM_CODEC_TYPE_MJPEG));
        }
        return result;
    }
}
