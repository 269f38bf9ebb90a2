package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80STokData;

/** Symbolic tokens to TI-73 tokens (two bytes as hi * 256 + lo, 0 if none). **/
public final class Ti73STok2Tok
{
    /**
     * Built once when the class loads. Index it by symbolic token; 0 means the device lacks that
     * token.
     */
    public static final int[] stokens = Z80STokData.stok2tok(Z80STokData.TI73);

    private Ti73STok2Tok()
    {
    }
}
