/* Part of the stand-in for the Parrot ARSDK's features (ARFeatureCommon, ARFeaturePowerup): each
   send/set is accepted (ARCONTROLLER_OK) and kept, so a run or test can read what the app
   commanded. */
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;
import java.util.Map;

abstract class ARFeature {

    private final Map<String, Object[]> lastSent = new HashMap<>();

    /**
     * Stand-in member: the arguments of the last call of the named send/set method (e.g.
     * "sendSoundsBuzz"), or null when it was never called; this is what the app commanded.
     */
    public synchronized Object[] getLastSent(String command) {
        return lastSent.get(command);
    }

    synchronized ARCONTROLLER_ERROR_ENUM sent(String command, Object... args) {
        lastSent.put(command, args);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }
}
