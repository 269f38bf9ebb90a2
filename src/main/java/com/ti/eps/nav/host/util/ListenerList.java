package com.ti.eps.nav.host.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one listener interface, with events fired to them by method name. Listeners
 * may be added or removed while an event is being fired; that event still reaches the listeners
 * registered when it started.
 * 
 * @param <T> the listener interface
 */
public class ListenerList<T>
{
	private final Class<T> listenerClass;

	/**
	 * Iteration works on a snapshot, so add or remove during fire neither throws nor changes the
	 * current delivery.
	 */
	private final List<T> listeners = new CopyOnWriteArrayList<T>();

	/**
	 * @param listenerClass the listener interface whose methods {@link #fire} calls
	 */
	public ListenerList(Class<T> listenerClass)
	{
		this.listenerClass = listenerClass;
	}

	public void add(T listener)
	{
		listeners.add(listener);
	}

	public void remove(T listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Calls the listener interface's method of the given name, which takes the event, on every
	 * listener in the order they were added.
	 * 
	 * @param methodName name of the listener method
	 * @param event the event passed to it
	 * @throws IllegalArgumentException if the interface has no such method
	 * @throws RuntimeException a runtime exception or error thrown by a listener, which stops the
	 *             remaining listeners from being called
	 */
	public void fire(String methodName, Object event)
	{
		// The lookup uses the event's runtime class, and a null event throws here before any
		// listener runs.
		Method method = findMethod(methodName, event.getClass());
		for (T listener : listeners)
		{
			try
			{
				method.invoke(listener, event);
			}
			catch (InvocationTargetException e)
			{
				// The listener's own exception is rethrown unwrapped, so callers see it and not
				// the reflection wrapper. Checked exceptions are wrapped in IllegalStateException
				// instead.
				if (e.getCause() instanceof RuntimeException)
				{
					throw (RuntimeException) e.getCause();
				}
				if (e.getCause() instanceof Error)
				{
					throw (Error) e.getCause();
				}
				throw new IllegalStateException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	private Method findMethod(String methodName, Class<?> eventClass)
	{
		Method[] methods = listenerClass.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class<?>[] params = methods[i].getParameterTypes();
			// The method must take exactly one parameter that accepts the event class. With
			// several such overloads, the first one getMethods returns is used.
			if (methods[i].getName().equals(methodName) && (params.length == 1)
					&& params[0].isAssignableFrom(eventClass))
			{
				return methods[i];
			}
		}
		throw new IllegalArgumentException(listenerClass.getName() + " has no method " + methodName
				+ "(" + eventClass.getName() + ")");
	}
}
