package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.z80.Z80STokData;

/** Symbolic tokens to TI-83 Plus family tokens (two bytes as hi * 256 + lo, 0 if none). **/
public final class Ti83PlusSTok2Tok
{
    /**
     * Filled when the class loads; the bytes 0xBB, 0x10 are stored as 0xBB10.
     */
    public static final int[] stokens = Z80STokData.stok2tok(Z80STokData.TI83PLUS);

    private Ti83PlusSTok2Tok()
    {
    }
}
