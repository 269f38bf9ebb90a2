package com.ti.eps.nav.host.propertyManager;

import java.util.EventObject;

/**
 * A change of a preference; the source is the {@link PropertyManager}.
 */
public class PropertyManagerEvent extends EventObject
{
	/**
	 * Carries no value of its own; the changed preference is read from the source.
	 */
	public PropertyManagerEvent(Object source)
	{
		super(source);
	}
}
