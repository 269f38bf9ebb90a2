package com.ti.eps.calc.z80;

/** The symbolic tokens as Unicode text. @see Z80STokData **/
public final class Z80STokensUnicode
{
    /**
     * Filled once when the class loads. The array is shared, so callers must not write into it.
     */
    public static final String[] stokens = Z80STokData.text(Z80FontData.UNICODE);

    private Z80STokensUnicode()
    {
    }
}
