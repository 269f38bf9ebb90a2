package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.Activities;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The graph view of an activity: a grapher filling the panel.
 */
public class GrapherControl extends JPanel {

	public GrapherControl(Activities activities) {
		super(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		// The grapher takes the centre, so it fills all the space the panel is given.
		add(new Grapher(activities), BorderLayout.CENTER);
	}
}
