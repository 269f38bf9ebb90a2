package com.ti.eps.calc.z80;

/** The labels of the symbolic tokens, for messages. @see Z80STokData **/
public final class Z80STok2STokLabel
{
    /**
     * A copy indexed by symbolic token; indexes without an entry hold "".
     */
    public static final String[] stokens = Z80STokData.labels();

    private Z80STok2STokLabel()
    {
    }
}
