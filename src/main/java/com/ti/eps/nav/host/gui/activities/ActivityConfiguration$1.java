/*
 * Builds a table, indexed by ActivityType ordinal, that maps EQUATION, CURSOR, LIST, FORM,
 * NUMBERLINE and ESTIMATION to case numbers 1 to 6. Any other constant's slot stays 0. Each entry
 * is set in its own try block that catches NoSuchFieldError, so a constant absent at run time
 * leaves its slot at 0 and the rest are still filled.
 */
package com.ti.eps.nav.host.gui.activities;

// maps ActivityType ordinals to switch case indices
class ActivityConfiguration$1 {
    /**
     * One slot per ActivityType constant, so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType = new int[ActivityType.values().length];

    static {
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.EQUATION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.CURSOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.LIST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.FORM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.NUMBERLINE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ti$eps$nav$host$gui$activities$ActivityType[ActivityType.ESTIMATION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
