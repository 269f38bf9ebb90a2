package com.ti.eps.calc.ti73;

import com.ti.eps.calc.z80.Z80STokData;

/**
   TI-73 bytes to symbolic tokens: tokens[b] is the symbolic token of byte b,
   or -k when b opens a two-byte token found in secondByte[k].
 **/
public final class Ti73Tok2STok
{
    public static final int[] tokens = Z80STokData.tok2stok(Z80STokData.TI73);

    /**
     * Index it with k from a negative tokens entry, never with the negative value itself.
     */
    public static final int[][] secondByte = Z80STokData.secondByte(Z80STokData.TI73);

    private Ti73Tok2STok()
    {
    }
}
