/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary): the
   arguments of one received command, by their ARCONTROLLER_DICTIONARY_KEY_* names. A plain map. */
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

public class ARControllerArgumentDictionary<V> extends HashMap<String, V> {
}
