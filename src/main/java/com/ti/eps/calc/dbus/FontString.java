package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;

/**
   Abstract class for strings whose bytes are font values.
 **/

public abstract class FontString
    implements DeviceString
{
    /** Buffer containing unprocessed font string. **/
    protected final ByteBuffer fontBuffer;

    /** Constructs a new FontString from the specified byte array. **/
    public FontString(byte[] font)
    {
	fontBuffer = ByteBuffer.wrap(font);
    }

    /** Constructs a new FontString from the specified ByteBuffer. **/
    public FontString(ByteBuffer fontBuffer)
    {
	// The duplicate shares content, so later changes to the source bytes show through.
	this.fontBuffer = fontBuffer.duplicate();
    }
 
    /**
	Converts a sequence of font 'tokens' to a string given a 
	table of strings to look a token in.
    **/
    protected String convert(String[] strings)
    {
	StringBuffer sb = new StringBuffer(fontBuffer.remaining());
	int limit = fontBuffer.limit();
	for (int i = fontBuffer.position(); i < limit; i++) {
	    byte b = fontBuffer.get(i);
	    // A zero byte ends the string; bytes after it are ignored.
	    if (b == 0) {
		break;
	    } else {
		// Each byte is an unsigned index 0..255, so strings must have 256 entries or this throws.
		sb.append(strings[getFontIndex(b)]);
	    }
	}

	return sb.toString();
    }

    /**
       Find the index of the font character for this byte value.
    **/
    protected int getFontIndex(byte b)
    {
	return ((int) b) & 0xff;
    }

    /** Returns the byte array for this FontString. **/
    public byte[] toBytes()
    {
	byte[] bytes = new byte[fontBuffer.remaining()];
	fontBuffer.duplicate().get(bytes);
	return bytes;
    }


} // end FontString class

// end of file
