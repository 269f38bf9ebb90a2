package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Stand-in for the tabbed pane UI of the Windows look and feel, which only Windows JDKs have;
 * ActivityViewer extends it. Here it is the basic tabbed pane UI.
 */
public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {
}
