package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.nav.host.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Builds file chooser filters from the message bundle. Under a key prefix, prefix + ".ext" lists
 * the extensions separated by commas, and prefix + ".desc" their descriptions in the same order.
 */
public class CustomFileFilterBuilder {

    private CustomFileFilterBuilder() {
    }

    /**
     * Adds one filter per extension to the chooser; the first becomes the selected filter.
     *
     * @param keyPrefix the message key prefix, e.g. "saveClassScreenCapture.fileFilter".
     * @param chooser the chooser to add the filters to.
     * @return the filters added, in order.
     */
    public static List<CustomFileFilter> addFilters(String keyPrefix, JFileChooser chooser) {
        List<CustomFileFilter> filters = new ArrayList<CustomFileFilter>();
        // Both keys should list the same number of entries, in matching order.
        String[] extensions = MessageUtils.lookupMessage(keyPrefix + ".ext").split(",");
        String[] descriptions = MessageUtils.lookupMessage(keyPrefix + ".desc").split(",");
        for (int i = 0; i < extensions.length; i++) {
            // Each entry is trimmed, so "png, jpg" gives "png" and "jpg".
            CustomFileFilter filter = new CustomFileFilter(extensions[i].trim(), descriptions[i].trim());
            chooser.addChoosableFileFilter(filter);
            filters.add(filter);
        }
        if (!filters.isEmpty()) {
            // The first filter becomes the one preselected in the chooser.
            chooser.setFileFilter(filters.get(0));
        }
        return filters;
    }
}
