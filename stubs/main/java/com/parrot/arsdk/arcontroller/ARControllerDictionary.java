/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARControllerDictionary): the
   argument dictionaries of a received command, under ARCONTROLLER_DICTIONARY_SINGLE_KEY for a
   command with one element, or one entry per element for a list (scan list, storage list). A plain
   map. */
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

public class ARControllerDictionary extends HashMap<String, ARControllerArgumentDictionary<Object>> {

    public static final String ARCONTROLLER_DICTIONARY_SINGLE_KEY = "ARCONTROLLER_DICTIONARY_SINGLE_KEY";
}
