package com.garmerel.agent.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ProgressListener that forwards every call to several listeners
 */
public class CompositeProgressListener implements ArtifactMapRef
{
	/**
	 * Stored as passed, not copied, so later changes to the caller's list or array show up here.
	 */
	private List listeners;

	/**
	 * Elements must be ArtifactMapRef. Otherwise the cast fails with ClassCastException on the
	 * first forwarded call.
	 */
	private CompositeProgressListener(ArtifactMapRef... listeners)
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
	public final void setProgress(int value)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ArtifactMapRef factory = (ArtifactMapRef) it.next();
			factory.setProgress(value);
		}
	}

	@Override
	public final void setTotal(int total)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ArtifactMapRef factory = (ArtifactMapRef) it.next();
			factory.setTotal(total);
		}
	}

	@Override
	public final void setMessage(String message)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ArtifactMapRef factory = (ArtifactMapRef) it.next();
			factory.setMessage(message);
		}
	}

	@Override
	public final void setFinished(boolean finished)
	{
		Iterator it = listeners.iterator();
		while(it.hasNext())
		{
			ArtifactMapRef factory = (ArtifactMapRef) it.next();
			factory.setFinished(finished);
		}
	}
}
