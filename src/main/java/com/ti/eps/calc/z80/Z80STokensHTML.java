package com.ti.eps.calc.z80;

/** The symbolic tokens as HTML text. @see Z80STokData **/
public final class Z80STokensHTML
{
    /**
     * Filled once when the class loads. The array is shared, so callers must not write into it.
     */
    public static final String[] stokens = Z80STokData.text(Z80FontData.HTML);

    private Z80STokensHTML()
    {
    }
}
