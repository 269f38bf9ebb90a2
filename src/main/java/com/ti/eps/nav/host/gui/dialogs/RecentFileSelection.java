package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.TokenString;

/**
 * A file recently sent to the calculators, offered again in the collect and delete wizards. It
 * keeps the name of the host file it came from; for an .edc file the calculator name is that of
 * the application variable it was sent as.
 */
public class RecentFileSelection extends DeviceFileSelection {

    private final String displayName;
    private final boolean edcFile;

    /** The name on the calculator the file was sent under. */
    private final String varName;

    /**
     * @param displayName the name of the host file.
     * @param edcFile true for an .edc file sent as an application variable.
     */
    public RecentFileSelection(DBUSDataType dataType, TokenString name, String displayName,
            boolean edcFile) {
        super(dataType, name);
        this.displayName = displayName;
        this.edcFile = edcFile;
        // Taken once from the name as given, so a null name throws here, and later name changes on
        // the superclass do not reach getVarName.
        this.varName = name.toStringSC();
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEdcFile() {
        return edcFile;
    }

    /**
     * @return the name on the calculator the file was sent under, even after setName.
     */
    public String getVarName() {
        return varName;
    }
}
