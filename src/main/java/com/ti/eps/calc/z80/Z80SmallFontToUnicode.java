package com.ti.eps.calc.z80;

/** The Z80 small font as Unicode text, indexed by font byte. @see Z80FontData **/
public final class Z80SmallFontToUnicode
{
    /**
     * Filled once when the class loads. The array is shared, so callers must not write into it.
     */
    public static final String[] table = Z80FontData.table(Z80FontData.UNICODE);

    private Z80SmallFontToUnicode()
    {
    }
}
