package com.ti.eps.nav.host.model.device.playerservices;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The application variable a Z80 calculator's assessment player reads: the usefile id, header
 * records and the document. Each record is [tag][length][value]; the header ends with
 * TAG_END_HEADER, after which the document follows as it was given.
 */
public class Z80AppvarFile
{
	/** Longest name of an application variable. */
	private static final int MAX_NAME_LEN = 8;

	/** Error of the last conversion. */
	ErrorInfoObj errorInfo = new ErrorInfoObj();

	/** Name of the variable on the device. */
	String mAppvarName;

	/** The variable's data, filled by FillStackData. */
	byte[] mstackDataArray;

	private RuntimeParamObj runtimeParams;

	/** The Z80 families share one format, so the device code changes nothing. */
	public Z80AppvarFile(DBUSDeviceCode deviceCode)
	{
	}

	public RuntimeParamObj getRuntimeparamObj()
	{
		return runtimeParams;
	}

	public void setRuntimeparamObj(RuntimeParamObj runtimeParams)
	{
		this.runtimeParams = runtimeParams;
	}

	/**
	 * Builds the variable from the document file: the name comes from the runtime parameters or
	 * else from the file name.
	 */
	public void FillStackData(String documentFile) throws IOException
	{
		File file = new File(documentFile);
		// A set internal name wins and is used as given, only cut to length.
		String name = runtimeParams != null ? runtimeParams.getInternalName() : null;
		if (name == null) {
			// Drops the last extension, upper-cases, and keeps only A-Z and 0-9. For example
			// "quiz-1.xml" becomes "QUIZ1".
			name = file.getName().replaceFirst("\\.[^.]*$", "").toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z0-9]", "");
		}
		// Cut to eight chars, so "ALGEBRAQUIZ" becomes "ALGEBRAQ".
		mAppvarName = name.length() > MAX_NAME_LEN ? name.substring(0, MAX_NAME_LEN) : name;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int id = Z80Device.USEFILE_APPVARID_Z80;
		// The id is written little-endian, low byte first.
		out.write(new byte[] { (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24) });
		record(out, Z80Device.TAG_APPVAR_VERSION, new byte[] { Z80Device.APPVAR_DEFAULTFILEVERSION_Z80 });
		record(out, Z80Device.TAG_FILENAME, mAppvarName.getBytes("US-ASCII"));
		// A stack type outside 0 to 255 is cut to its low byte.
		record(out, Z80Device.TAG_TYPE, new byte[] { (byte) (runtimeParams != null && runtimeParams.getStackType() != null
				? runtimeParams.getStackType().intValue() : 0) });
		record(out, Z80Device.TAG_END_HEADER, new byte[0]);
		out.write(Files.readAllBytes(file.toPath()));
		mstackDataArray = out.toByteArray();
		errorInfo.setMessage(null);
	}

	private static void record(ByteArrayOutputStream out, byte tag, byte[] value)
	{
		out.write(tag);
		// The length takes one byte, so a record value must stay under 256 bytes.
		out.write(value.length);
		out.write(value, 0, value.length);
	}
}
