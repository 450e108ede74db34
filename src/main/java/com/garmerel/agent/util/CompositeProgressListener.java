package com.garmerel.agent.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ProgressListener that forwards every call to several listeners
 */
public class CompositeProgressListener implements Handler
{
	/**
	 * Stored as passed, not copied, so later changes to the caller's list or array show up here.
	 */
	private List listeners;

	/**
	 * Elements must be Handler. Otherwise the cast fails with ClassCastException on the
	 * first forwarded call.
	 */
	private CompositeProgressListener(Handler... listeners)
	{
		this(Arrays.asList(listeners));
	}

	private CompositeProgressListener(List listeners)
	{
		this.listeners = listeners;
	}

	/**
	 * Listeners are called in list order. An exception from one stops the rest from getting the
	 * call.
	 */
	@Override
	public final void handleCode(int value)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			Handler factory = (Handler) it.next();
			factory.handleCode(value);
		}
	}

	@Override
	public final void handleInt(int total)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			Handler factory = (Handler) it.next();
			factory.handleInt(total);
		}
	}

	@Override
	public final void handleString(String message)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			Handler factory = (Handler) it.next();
			factory.handleString(message);
		}
	}

	@Override
	public final void handleFlag(boolean finished)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			Handler factory = (Handler) it.next();
			factory.handleFlag(finished);
		}
	}
}
