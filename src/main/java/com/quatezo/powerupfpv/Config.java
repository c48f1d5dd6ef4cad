/*
 * Gathers the app's fixed settings into static nested holders. These cover the firmware FTP
 * endpoint, battery and Wi-Fi signal thresholds, allowed Wi-Fi channels per region, and a table of
 * supported countries. Two lookup tables are built from constants: one from region name to channel
 * list, and one from lower-cased country name to Country. The channel table is filled lazily on
 * the first query. The country table is filled when the class loads, and again if it is ever found
 * empty.
 */
package com.quatezo.powerupfpv;

import com.quatezo.powerupfpv.settings.Country;
import com.neovisionaries.i18n.CountryCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members and nested holders; it is never instantiated by the shown code.
 */
public class Config {
    /**
     * The drone's FTP server that takes the firmware upload. The system properties
     * powerupfpv.firmware.host and powerupfpv.firmware.port point it elsewhere (a run: 127.0.0.1).
     */
    public static class Firmware {
        /**
         * Reads the system property on every call, so a property set at run time takes effect on
         * the next upload without a restart.
         */
        public static String ftpHost() {
            return System.getProperty("powerupfpv.firmware.host", "192.168.2.1");
        }

        /**
         * Integer.getInteger falls back to 51 both when the property is unset and when it does not
         * parse as an integer, e.g. "abc" gives 51.
         */
        public static int ftpPort() {
            return Integer.getInteger("powerupfpv.firmware.port", 51);
        }
    }

    /**
     * Zero milliseconds; the TimeUnit conversion from milliseconds to milliseconds leaves the
     * value unchanged.
     */
    public static final long STICK_RESET_INTERVAL_DEFAULT_IN_MILLIS = TimeUnit.MILLISECONDS.toMillis(0);

    /**
     * Thresholds in ascending order from -1 to 100. LEVEL_NO_CONNECTION sits below every real
     * level, so a missing reading never matches a real band.
     */
    public static class Battery {
        public static final int LEVEL_NO_CONNECTION = -1;
        public static final int LEVEL_EMPTY = 7;
        public static final int LEVEL_CRITICAL = 15;
        public static final int LEVEL_VERY_LOW = 25;
        public static final int LEVEL_LOW = 50;
        public static final int LEVEL_MID = 75;
        public static final int LEVEL_HIGH = 97;
        public static final int LEVEL_FULL = 100;
    }

    /**
     * Signal thresholds plus the region names that key the channel table; the region strings must
     * match Country entries exactly, case included.
     */
    public static class WiFi {
        // rssi levels
        public static final int LEVEL_NONE = -250;
        public static final int LEVEL_LOW = -80;
        public static final int LEVEL_HIGH = -60;
        public static final int LEVEL_FULL = -30;

        public static final String NORTH_AMERICA = "North America";
        public static final String EUROPE = "EUROPE";
        public static final String JAPAN = "JAPAN";

        /**
         * Fixed-size lists from Arrays.asList: set() works, but add or remove throws
         * UnsupportedOperationException, and the same instances are handed to every caller.
         */
        public static final List<Integer> NA_CHANNELS =
                Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);

        public static final List<Integer> EU_CHANNELS =
                Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);

        public static final List<Integer> JAPAN_CHANNELS =
                Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);

        /**
         * Filled on first use by getWifiContinentChannels rather than at class load.
         */
        private static HashMap<String, List<Integer>> availableChannelsInContinent = new HashMap<>();

        public static List<Integer> getWifiContinentChannels(String continent) {
            // An empty map means the table has not been built yet, so the first call fills it and
            // later calls skip this.
            if (availableChannelsInContinent.isEmpty()) {
                initChannelContinentMap();
            }

            // Exact, case-sensitive match: "Europe" returns null, while "EUROPE" returns
            // EU_CHANNELS. Any name not among the three constants also yields null.
            return availableChannelsInContinent.get(continent);
        }

        private static void initChannelContinentMap() {
            availableChannelsInContinent.put(WiFi.NORTH_AMERICA, WiFi.NA_CHANNELS);
            availableChannelsInContinent.put(WiFi.EUROPE, WiFi.EU_CHANNELS);
            availableChannelsInContinent.put(WiFi.JAPAN, WiFi.JAPAN_CHANNELS);
        }
    }

    /**
     * Supported countries; each entry's last argument is one of the WiFi region names, which links
     * a country to its channel list.
     */
    public static class Countries {
        public static Country[] countries = {
                new Country("United States", false, true, "US", WiFi.NORTH_AMERICA),
                new Country("France", false, true, "FR ", WiFi.EUROPE),
                new Country("Germany", false, true, "DE", WiFi.EUROPE),
                new Country("United Kingdom", false, true, "UK", WiFi.EUROPE),
                new Country("Argentina", false, true, "AR", WiFi.EUROPE),
                new Country("Australia", false, false, "AU", WiFi.EUROPE),
                new Country("Austria", false, false, "AT", WiFi.EUROPE),
                new Country("Belgium", false, true, "BE", WiFi.EUROPE),
                new Country("Brazil", false, false, "BR", WiFi.EUROPE),
                new Country("Bulgaria", false, false, "BG", WiFi.EUROPE),
                new Country("Canada", false, true, "CA", WiFi.NORTH_AMERICA),
                new Country("China", false, false, "CN", WiFi.EUROPE),
                new Country("Croatia", false, false, "HR", WiFi.EUROPE),
                new Country("Cyprus", false, false, "CY", WiFi.EUROPE),
                new Country("Czech Republic", false, false, "CZ", WiFi.EUROPE),
                new Country("Denmark", false, true, "DK", WiFi.EUROPE),
                new Country("Estonia", false, true, "EE", WiFi.EUROPE),
                new Country("Finland", false, true, "FI", WiFi.EUROPE),
                new Country("Greece", false, true, "GR", WiFi.EUROPE),
                new Country("Hong Kong", false, true, "HK", WiFi.EUROPE),
                new Country("Hungary", false, false, "HU", WiFi.EUROPE),
                new Country("India", false, true, "IN", WiFi.EUROPE),
                new Country("Indonesia", false, false, "ID", WiFi.EUROPE),
                new Country("Ireland", false, false, "IE", WiFi.EUROPE),
                new Country("Israel", false, false, "IL", WiFi.EUROPE),
                new Country("Italy", false, false, "IT", WiFi.EUROPE),
                new Country("Japan", false, true, "JP", WiFi.JAPAN),
                new Country("Kuwait", false, false, "KW", WiFi.EUROPE),
                new Country("Latvia", false, true, "LV", WiFi.EUROPE),
                new Country("Lithuania", false, false, "LT", WiFi.EUROPE),
                new Country("Luxembourg", false, false, "LU", WiFi.EUROPE),
                new Country("Malaysia", false, true, "MY", WiFi.EUROPE),
                new Country("Malta", false, false, "MT", WiFi.EUROPE),
                new Country("Mexico", false, false, "MX", WiFi.NORTH_AMERICA),
                new Country("Netherlands", false, true, "NL", WiFi.EUROPE),
                new Country("New Zealand", false, false, "NZ", WiFi.EUROPE),
                new Country("Norway", false, false, "NO", WiFi.EUROPE),
                new Country("Philippines", false, true, "PH", WiFi.EUROPE),
                new Country("Poland", false, false, "PL", WiFi.EUROPE),
                new Country("Portugal", false, false, "PT", WiFi.EUROPE),
                new Country("Qatar", false, true, "QA", WiFi.EUROPE),
                new Country("Russia", false, true, "RU", WiFi.EUROPE),
                new Country("Romania", false, false, "RO", WiFi.EUROPE),
                new Country("Saudi Arabia", false, true, "SA", WiFi.EUROPE),
                new Country("Singapore", false, false, "SG", WiFi.EUROPE),
                new Country("Slovakia", false, false, "SK", WiFi.EUROPE),
                new Country("Slovenia", false, false, "SI", WiFi.EUROPE),
                new Country("South Africa", false, false, "ZA", WiFi.EUROPE),
                new Country("Spain", false, false, "ES", WiFi.EUROPE),
                new Country("Sweden", false, false, "SE", WiFi.EUROPE),
                new Country("Switzerland", false, false, "CH", WiFi.EUROPE),
                new Country("Taiwan", false, true, "TW", WiFi.EUROPE),
                new Country("Thailand", false, false, "TH", WiFi.EUROPE),
                new Country("Turkey", false, false, "TR", WiFi.EUROPE),
                new Country("United Arab Emirates", false, true, "AE", WiFi.EUROPE),
                new Country("Venezuela", false, true, "VE", WiFi.EUROPE),
                new Country("Vietnam", false, false, "VN", WiFi.EUROPE)};

        /**
         * Keyed by the lower-cased country name, so lookups ignore case; sized to the table
         * length.
         */
        private static HashMap<String, Country> countryMap = new HashMap<>(countries.length);

        static {
            // Fills the map as soon as the class loads. The empty check in getCountryByName then
            // only matters if the map is emptied later.
            initCountryMap();
        }

        public static Country getCountryByName(String fullCountryName) {
            if (countryMap.isEmpty()) {
                initCountryMap();
            }

            // The argument must not be null, since toLowerCase is called on it. "GERMANY" and
            // "germany" both find the Germany entry; an unknown name returns null.
            return countryMap.get(fullCountryName.toLowerCase());
        }

        /**
         * Resolves an ISO country code through the nv-i18n CountryCode enum and returns the
         * library's country name, not an entry of the countries table.
         */
        public static String getCountryByCode(String countryCode) {
            CountryCode countryCodeObject = CountryCode.getByCode(countryCode);
            return countryCodeObject.getName();
        }

        private static void initCountryMap() {
            for (Country country : countries) {
                // A duplicate name, differing only in case, would replace the earlier entry, so
                // the last one in the array wins.
                countryMap.put(country.getName().toLowerCase(), country);
            }
        }
    }
}
