package com.ti.eps.calc.ti73;

/**
   TI-73 large font bytes to Z80 small font bytes. The fonts agree except
   for the dollar sign and the copyright sign.
 **/
public final class Ti73LFont2Z80Font
{
    public static final int[] table = new int[256];

    static {
	// Starts as identity, so only the two bytes set below differ.
	for (int i = 0; i < table.length; i++) {
	    table[i] = i;
	}
	table[0x24] = 0xF2;
	table[0xD9] = 0xF5;
    }

    private Ti73LFont2Z80Font()
    {
    }
}
