/*
 * Requests a garbage collection and reports the heap in use, taken as total minus free memory,
 * before and after. The figures go to the log and the status bar.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

/**
 * Debug action that runs the garbage collector and shows the memory in use before and after.
 */
public class GarbageCollectAction extends BaseAbstractAction {
    private static final Logger logger = Logger.getLogger(GarbageCollectAction.class.getName());

    public GarbageCollectAction() {
        super("action.garbageCollect");
    }

    public void actionPerformed(ActionEvent e) {
        Runtime runtime = Runtime.getRuntime();
        long before = runtime.totalMemory() - runtime.freeMemory();
        // System.gc() is only a request, so the figure after it may not drop.
        System.gc();
        long after = runtime.totalMemory() - runtime.freeMemory();
        // Integer division truncates to whole KiB. For example, 31,457,280 bytes in use shows as
        // 30720K.
        String status = "Memory used: " + (before / 1024) + "K before, " + (after / 1024) + "K after, of "
            + (runtime.totalMemory() / 1024) + "K";
        logger.info(status);
        Application.getInstance().getGui().setStatus(status);
    }
}
