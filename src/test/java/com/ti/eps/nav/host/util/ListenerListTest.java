/*
 * Checks that ListenerList calls a method of the listener interface, chosen by its name as a
 * string, on the listeners registered at that moment. A fire after remove reaches nobody, and a
 * name the interface lacks is refused.
 */
package com.ti.eps.nav.host.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

public class ListenerListTest
{
	public interface Listener extends EventListener
	{
		void changed(EventObject e);

		void cleared(EventObject e);
	}

	@Test
	public void firesNamedMethodOnRegisteredListenersOnly()
	{
		final List<String> calls = new ArrayList<String>();
		ListenerList<Listener> list = new ListenerList<Listener>(Listener.class);
		Listener a = new Listener()
		{
			public void changed(EventObject e)
			{
				calls.add("a.changed");
			}

			public void cleared(EventObject e)
			{
				calls.add("a.cleared");
			}
		};
		list.add(a);
		list.fire("cleared", new EventObject(this));
		list.remove(a);
		list.fire("changed", new EventObject(this));
		// Only the cleared call made while a was registered is recorded, because the changed fire
		// comes after remove.
		assertEquals(List.of("a.cleared"), calls);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownMethodIsRejected()
	{
		// The list is empty here, so the name is checked against Listener.class whether or not any
		// listener is registered.
		new ListenerList<Listener>(Listener.class).fire("nothing", new EventObject(this));
	}
}
