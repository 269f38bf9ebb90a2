package com.ti.eps.calc.z80;

/** A display string of a symbolic token. **/
public class STok
{
    /** The text. **/
    public final String str;
    /** The symbolic token index (into the Z80STokens* tables). **/
    public final int stoken;

    public STok(String str, int stoken)
    {
	this.str = str;
	this.stoken = stoken;
    }

    public String toString()
    {
	// The index is shown in hex, e.g. "sin(" with 31 prints "sin(=0x1f".
	return str + "=0x" + Integer.toHexString(stoken);
    }
}
