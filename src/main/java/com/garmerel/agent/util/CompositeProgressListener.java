/*
 * Fans each ProgressListener call out to a list of listeners, in list order, so one progress
 * source can drive several displays at once. Every forwarding method walks the same list and casts
 * each element, so an exception from one listener stops delivery to the listeners after it.
 */
package com.garmerel.agent.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ProgressListener that forwards every call to several listeners
 */
public class CompositeProgressListener implements ProgressListener
{
	/**
	 * Raw list read on every call; the varargs constructor stores a fixed-size Arrays.asList view
	 * backed by the passed array.
	 */
	private List listeners;

	/**
	 * Elements must be ProgressListener. Otherwise the cast fails with ClassCastException on the
	 * first forwarded call.
	 */
	private CompositeProgressListener(ProgressListener... listeners)
	{
		this(Arrays.asList(listeners));
	}

	private CompositeProgressListener(List listeners)
	{
		this.listeners = listeners;
	}

	@Override
	public final void setProgress(int value)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ProgressListener listener = (ProgressListener) it.next();
			listener.setProgress(value);
		}
	}

	@Override
	public final void setTotal(int total)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ProgressListener listener = (ProgressListener) it.next();
			listener.setTotal(total);
		}
	}

	@Override
	public final void setMessage(String message)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ProgressListener listener = (ProgressListener) it.next();
			listener.setMessage(message);
		}
	}

	@Override
	public final void setFinished(boolean finished)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ProgressListener listener = (ProgressListener) it.next();
			listener.setFinished(finished);
		}
	}
}
