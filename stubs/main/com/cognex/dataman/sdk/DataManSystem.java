// Stand-in for the Cognex mobile barcode SDK (not served by any registry): only the members the plug-in calls.
package com.cognex.dataman.sdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps the settings that "SET NAME VALUE" commands give; the reader reads them back with {@link #get}. */
public class DataManSystem {
    private final Map<String, String> settings = new HashMap<>();

    public void sendCommand(String command) {
        String[] words = command.trim().split("\\s+", 3);
        if (words.length == 3 && words[0].equalsIgnoreCase("SET")) {
            settings.put(words[1].toUpperCase(), words[2]);
        }
    }

    public String get(String name) {
        return settings.get(name);
    }
}
