package com.ti.eps.nav.host.model.device;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A real list for a Z80 family device, made from the list of another device family. */
public class TI84FamilyList
{
	private final DBUSDeviceCode deviceCode;
	private final String name;
	private final List<Object> values = new ArrayList<Object>();

	public TI84FamilyList(DBUSDeviceCode deviceCode, TI68KFamilyList list)
	{
		this.deviceCode = deviceCode;
		this.name = list.getName();
		for (Double value : list.getValues()) {
			// Each value is converted into a number of the target device.
			values.add(TiCalc.newMathNumber(deviceCode, value.doubleValue()));
		}
	}

	/** Saves the list as a device file of the device. */
	public void save(File file) throws IOException
	{
		// The data type is looked up by its name, "Real List".
		DBUSDataType realList = TiCalc.findDataType(deviceCode, "Real List");
		DeviceFile deviceFile = TiCalc.newDeviceFile(realList);
		deviceFile.setName(TiCalc.newTokenString(deviceCode, getListName(name)));
		deviceFile.setData(values);
		deviceFile.saveAs(file);
	}

	/**
	 * Returns the token text of a list name: "L1" to "L6" are the built-in lists, any other name
	 * is a named list (upper case, with the list sign).
	 */
	public static String getListName(String name)
	{
		String upper = name.toUpperCase();
		// For example, "l3" becomes "L_3_"; "L7" is not built in and becomes a named list.
		if (upper.matches("L[1-6]")) {
			return "L_" + upper.charAt(1) + "_";
		}
		// A name that already starts with the list sign does not get it a second time.
		if (upper.startsWith("\u230A")) {
			return upper;
		}
		return "\u230A" + upper;
	}

	/** Returns the data block of a TI-83 Plus real list holding the numbers. */
	public static byte[] getRealListBytes(List values)
	{
		// Always uses the TI-83 Plus real list format, whatever the device of the instance.
		DeviceFile deviceFile = TiCalc.newDeviceFile(TiCalc.findDataType(DBUSDeviceCode.UNIT_83PLUS, "Real List"));
		deviceFile.setData(values);
		return deviceFile.getDatablock();
	}
}
