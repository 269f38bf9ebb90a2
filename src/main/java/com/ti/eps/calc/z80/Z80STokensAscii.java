package com.ti.eps.calc.z80;

/** The symbolic tokens as Ascii text. @see Z80STokData **/
public final class Z80STokensAscii
{
    /**
     * Built once from the ASCII column: "L_1_" appears as "L1", and indexes without an entry hold
     * UNDEFINED.
     */
    public static final String[] stokens = Z80STokData.text(Z80FontData.ASCII);

    private Z80STokensAscii()
    {
    }
}
