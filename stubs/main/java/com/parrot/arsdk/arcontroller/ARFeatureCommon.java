/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARFeatureCommon): the commands common
   to all devices, and the argument keys of the common commands a device sends. Each send is
   accepted (ARCONTROLLER_OK) and kept, see getLastSent. */
package com.parrot.arsdk.arcontroller;

/**
 * Nothing reaches a device here: sendSettingsCountry only stores its code and answers
 * ARCONTROLLER_OK, while the ARSDK encodes the command and sends it to the connected device.
 */
public class ARFeatureCommon extends ARFeature {

    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED_PERCENT = "arcontroller_dictionary_key_common_commonstate_batterystatechanged_percent";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED_RSSI = "arcontroller_dictionary_key_common_commonstate_wifisignalchanged_rssi";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_MASS_STORAGE_ID = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_mass_storage_id";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_SIZE = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_size";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_USED_SIZE = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_used_size";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_PLUGGED = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_plugged";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_FULL = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_full";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_INTERNAL = "arcontroller_dictionary_key_common_commonstate_massstorageinfostatelistchanged_internal";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_RUNSTATE_RUNIDCHANGED_RUNID = "arcontroller_dictionary_key_common_runstate_runidchanged_runid";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED_CODE = "arcontroller_dictionary_key_common_settingsstate_countrychanged_code";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_SOFTWARE = "arcontroller_dictionary_key_common_settingsstate_productversionchanged_software";
    public static final String ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_HARDWARE = "arcontroller_dictionary_key_common_settingsstate_productversionchanged_hardware";

    public ARCONTROLLER_ERROR_ENUM sendSettingsCountry(String code) {
        return sent("sendSettingsCountry", code);
    }
}
