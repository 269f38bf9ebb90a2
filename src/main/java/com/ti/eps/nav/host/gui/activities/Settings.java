package com.ti.eps.nav.host.gui.activities;

import java.util.Properties;

/**
 * Reads typed values from an activity settings file, keeping the given default for a key that
 * is missing or unreadable.
 */
final class Settings {

    private Settings() {
    }

    static double getDouble(Properties p, String key, double def) {
        try {
            // A missing key parses the default's own text and so returns the default. Unparseable
            // text also falls back to the default.
            return Double.parseDouble(p.getProperty(key, Double.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int getInt(Properties p, String key, int def) {
        try {
            return Integer.parseInt(p.getProperty(key, Integer.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean getBoolean(Properties p, String key, boolean def) {
        // parseBoolean never throws: any text other than "true", in any case, reads as false, not
        // as the default.
        return Boolean.parseBoolean(p.getProperty(key, Boolean.toString(def)));
    }

    /** A list of names stored as one comma separated value; an empty value is an empty list. */
    static String[] getNames(Properties p, String key, String[] def) {
        final String v = p.getProperty(key);
        if (v == null) {
            return def;
        }
        // split drops trailing empty entries, so "a,b," gives [a, b]. Names are not trimmed.
        return v.length() == 0 ? new String[0] : v.split(",");
    }

    /**
     * getNames reads this back only while no name contains a comma. An empty array gives "", which
     * reads back as an empty list.
     */
    static String joinNames(String[] names) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(names[i]);
        }
        return sb.toString();
    }
}
