package com.ti.eps.calc.z80;

/** The Z80 small font as HTML text, indexed by font byte. @see Z80FontData **/
public final class Z80SmallFontToHTML
{
    /**
     * Filled once when the class loads. The array is shared, so callers must not write into it.
     */
    public static final String[] table = Z80FontData.table(Z80FontData.HTML);

    private Z80SmallFontToHTML()
    {
    }
}
