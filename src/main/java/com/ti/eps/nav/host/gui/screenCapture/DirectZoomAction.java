/*
 * A menu action that sets a fixed zoom scale on the frame, and tracks the current scale through
 * property changes to mark itself selected.
 */
package com.ti.eps.nav.host.gui.screenCapture;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

class DirectZoomAction extends AbstractAction
	implements PropertyChangeListener
{
	private final int scale;
	private final ScreenCaptureFrame frame;

	DirectZoomAction(int scale, ScreenCaptureFrame frame)
	{
		// The name shows half the scale as a percent: scale 2 gives 1.0, shown as 100% in the
		// default locale, with the Ctrl+1 shortcut.
		this.putValue(Action.NAME, NumberFormat.getPercentInstance().format(.5 * scale));
		this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(String.format("control %d", scale - 1)));
		this.scale = scale;
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent evt)
	{
		frame.setZoomScale(scale);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The new value must be an Integer; a null value would throw NullPointerException on
		// unboxing.
		if ((Integer) evt.getNewValue() == scale)
		{
			this.putValue("selected", Boolean.TRUE);
		}
		else
		{
			this.putValue("selected", Boolean.FALSE);
		}
	}
}
