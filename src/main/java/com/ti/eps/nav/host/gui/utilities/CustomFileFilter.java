package com.ti.eps.nav.host.gui.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting folders and files with one of its extensions. The first
 * extension given is the filter's own, the one appended to a file name that has none.
 */
public class CustomFileFilter extends FileFilter {

    /**
     * Stored in lower case. Entry 0 is the filter's own extension and is always present.
     */
    private final List<String> extensions = new ArrayList<String>();
    private final String description;

    /**
     * @param extension the filter's extension, without the dot.
     * @param description the text the chooser shows for this filter.
     */
    public CustomFileFilter(String extension, String description) {
        this.description = description;
        addExtension(extension);
    }

    /**
     * Accepts files with this extension too.
     *
     * @param extension an extension without the dot.
     */
    public void addExtension(String extension) {
        // Lower-casing makes matching ignore case, so "PNG" and "png" match alike.
        extensions.add(extension.toLowerCase());
    }

    /**
     * @return the filter's own extension.
     */
    public String getFilterExtension() {
        // Never fails, since the constructor always adds one extension.
        return extensions.get(0);
    }

    @Override
    public boolean accept(File f) {
        String extension = getExtension(f);
        // Folders are always accepted so the chooser can open them.
        return f.isDirectory() || (extension != null && extensions.contains(extension.toLowerCase()));
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param f a file.
     * @return the text after the last dot of its name, or null if the name has no extension.
     */
    public static String getExtension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // A leading or trailing dot means there is no extension. ".profile" and "notes." give
        // null, and "a.tar.gz" gives "gz".
        return (dot > 0 && dot < name.length() - 1) ? name.substring(dot + 1) : null;
    }
}
