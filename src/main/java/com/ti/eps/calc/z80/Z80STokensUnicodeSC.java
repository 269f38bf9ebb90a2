package com.ti.eps.calc.z80;

/** The symbolic tokens as UnicodeSC text. @see Z80STokData **/
public final class Z80STokensUnicodeSC
{
    /**
     * Filled once when the class loads. The index is the symbolic token number, which
     * Z80TokenString uses as an index into stok2tok.
     */
    public static final String[] stokens = Z80STokData.text(Z80FontData.UNICODE_SC);

    private Z80STokensUnicodeSC()
    {
    }
}
