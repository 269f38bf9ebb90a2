/*
 * A toggle action that subscribes itself to the screen of every control in a container when its
 * button is selected, and unsubscribes when it is cleared. While subscribed, each load that is not
 * from cache makes it call refresh on that screen on the event dispatch thread.
 */
package com.ti.eps.nav.host.gui.screenCapture;

import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

class ConstantRefreshAction extends BaseAbstractAction
	implements CapturedScreen.Listener
{
	private final Container allShots;

	ConstantRefreshAction(Container allShots)
	{
		super("action.constantRefreshScreen");
		this.allShots = allShots;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		CapturedScreen s;
		// The event source must be an AbstractButton, and every child of the container must be a
		// CapturedScreenControl, or the casts throw ClassCastException.
		AbstractButton togglebutton = (AbstractButton) evt.getSource();
		for (int i = 0; i < allShots.getComponentCount(); ++i)
		{
			s = ((CapturedScreenControl) allShots.getComponent(i)).getScreen();
			if (s != null)
			{
				if (togglebutton.isSelected())
				{
					s.addListener(this);
				}
				else
				{
					s.removeListener(this);
				}
			}
		}
	}

	@Override
	public void screenLoaded(CapturedScreen screen, boolean isCached)
	{
		// Cached loads are ignored, so only freshly loaded screens trigger a refresh.
		if (!isCached)
		{
			Refresher r = new Refresher(screen);
			// Runs at once when already on the event dispatch thread; otherwise the refresh is
			// queued there.
			if (SwingUtilities.isEventDispatchThread())
			{
				r.run();
			}
			else
			{
				SwingUtilities.invokeLater(r);
			}
		}
	}

	static class Refresher implements Runnable
	{
		final CapturedScreen screen;

		private Refresher(CapturedScreen screen)
		{
			this.screen = screen;
		}

		public void run()
		{
			screen.refresh();
		}
	}
}
