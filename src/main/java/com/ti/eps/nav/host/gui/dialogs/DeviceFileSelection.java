package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DeviceString;

/**
 * A file on the calculators, named by its data type and its name there; what the collect and
 * delete wizards and the transaction API queue.
 */
public class DeviceFileSelection {

    private final DBUSDataType dataType;
    private DeviceString name;

    public DeviceFileSelection(DBUSDataType dataType, DeviceString name) {
        this.dataType = dataType;
        this.name = name;
    }

    /**
     * @param name the name on the calculator, as text of the data type's calculator.
     */
    public DeviceFileSelection(DBUSDataType dataType, String name) {
        // setName converts the text using dataType, so this() must assign dataType first. The null
        // passed here is replaced at once.
        this(dataType, (DeviceString) null);
        setName(name);
    }

    public DBUSDataType getDataType() {
        return dataType;
    }

    public DeviceString getName() {
        return name;
    }

    /**
     * @param name the name on the calculator, as text of the data type's calculator.
     */
    public void setName(String name) {
        // Each call replaces the name. The same text can give different names for data types with
        // different device codes.
        this.name = TiCalc.newTokenString(dataType.getDeviceCode(), name);
    }
}
