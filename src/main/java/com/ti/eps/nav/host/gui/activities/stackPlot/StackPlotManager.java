package com.ti.eps.nav.host.gui.activities.stackPlot;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open stack plot windows of the activity center, so they can be closed together.
 */
public class StackPlotManager {

    private static final StackPlotManager instance = new StackPlotManager();

    private final List<StackPlotWindow> windows = new ArrayList<StackPlotWindow>();

    private StackPlotManager() {
    }

    public static StackPlotManager getInstance() {
        return instance;
    }

    /** Creates a new, still hidden, stack plot window. */
    public StackPlotWindow createStackPlotWindow() {
        final StackPlotWindow window = new StackPlotWindow();
        windows.add(window);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // A disposed window removes itself, so the list holds only windows that are not
                // closed yet.
                windows.remove(window);
            }
        });
        return window;
    }

    /** Closes every stack plot window. */
    public void closeWindows() {
        // A copy is iterated because disposing can lead to windowClosed, which removes from
        // windows.
        for (StackPlotWindow window : new ArrayList<StackPlotWindow>(windows)) {
            window.dispose();
        }
        windows.clear();
    }
}
