package com.ti.eps.calc.dbus;

import java.util.ArrayList;
import java.util.List;

/**
   A kind of variable a device keeps: its type byte on the link, its name
   and the extension of its host files. Each device family has its own set.
 **/
public final class DBUSDataType
{
    /**
       The types of each family: type byte, name and extension. Where two
       types share an extension, the first is the one a file of that
       extension is read as.
     **/
    private static final Object[][] TABLE = {
	{ DBUSDeviceCode.UNIT_83PLUS, "8x", new String[] {
	    "01 Real List l", "02 Real Matrix m", "03 Equation y", "04 String s",
	    "05 Program p", "06 Protect Program p", "07 Picture i", "08 Graph Database d",
	    "0B Window Range w", "0C User Zoom Window z", "0D Table Setup t",
	    "15 Application Variable v", "23 Base Code u", "24 Flash Application k",
	    "14 AppObject k" } },
	{ DBUSDeviceCode.UNIT_73, "73", new String[] {
	    "01 Real List l", "03 Equation y", "04 String s", "05 Program p",
	    "06 Protect Program p", "07 Picture i", "08 Graph Database d", "0A Constant c",
	    "0B Window Range w", "0C User Zoom Window z", "0D Table Setup t",
	    "15 Application Variable v", "23 Base Code u", "24 Flash Application k",
	    "14 AppObject k" } },
	{ DBUSDeviceCode.UNIT_83, "83", new String[] {
	    "01 Real List l", "02 Real Matrix m", "03 Equation y", "04 String s",
	    "05 Program p", "06 Protect Program p", "07 Picture i", "08 Graph Database d",
	    "0B Window Range w", "0C User Zoom Window z", "0D Table Setup t" } },
    };

    /**
     * Filled once by the static block in table order. The find methods return the first match in
     * that order.
     */
    private static final List<DBUSDataType> TYPES = new ArrayList<DBUSDataType>();

    static {
	// family[0] is the device code, family[1] the extension prefix and family[2] the entries.
	for (Object[] family : TABLE) {
	    for (String entry : (String[]) family[2]) {
		// Entry format: two hex digits, a space, the name (which may hold spaces), a space, then
		// the extension letter. For example, "05 Program p" gives byte 0x05, name "Program" and,
		// on the first family, extension "8xp".
		int last = entry.lastIndexOf(' ');
		// An entry without a name has only one space, so substring(3, last) throws and the class
		// fails to initialize.
		TYPES.add(new DBUSDataType((DBUSDeviceCode) family[0],
					   (byte) Integer.parseInt(entry.substring(0, 2), 16),
					   entry.substring(3, last),
					   family[1] + entry.substring(last + 1)));
	    }
	}
    }

    private final DBUSDeviceCode deviceCode;
    private final byte value;
    private final String name;
    private final String extension;

    private DBUSDataType(DBUSDeviceCode deviceCode, byte value, String name, String extension)
    {
	this.deviceCode = deviceCode;
	this.value = value;
	this.name = name;
	this.extension = extension;
    }

    /** Returns the type of the device with the given name, or null. **/
    public static DBUSDataType find(DBUSDeviceCode code, String name)
    {
	for (DBUSDataType type : TYPES) {
	    // Names must match exactly, including case.
	    if (type.deviceCode == code && type.name.equals(name)) {
		return type;
	    }
	}
	return null;
    }

    /** Returns the type of the device with the given type byte, or null. **/
    public static DBUSDataType find(DBUSDeviceCode code, byte value)
    {
	for (DBUSDataType type : TYPES) {
	    if (type.deviceCode == code && type.value == value) {
		return type;
	    }
	}
	return null;
    }

    /** Returns the types whose files have the extension (any case, no dot); empty if none. **/
    public static DBUSDataType[] findByExtension(String extension)
    {
	List<DBUSDataType> found = new ArrayList<DBUSDataType>();
	for (DBUSDataType type : TYPES) {
	    // One extension can match several types: "8xp" gives Program and Protect Program, and
	    // "8xk" gives Flash Application before AppObject.
	    if (type.extension.equalsIgnoreCase(extension)) {
		found.add(type);
	    }
	}
	return found.toArray(new DBUSDataType[found.size()]);
    }

    public DBUSDeviceCode getDeviceCode()
    {
	return deviceCode;
    }

    /** Returns the type byte. **/
    public byte getValue()
    {
	return value;
    }

    public String getName()
    {
	return name;
    }

    /** Returns the file extension, without the dot. **/
    public String getExtension()
    {
	return extension;
    }

    public String toString()
    {
	return name;
    }
}
