/*
 * Maps several child tasks onto one parent progress range of 100 units per step. Each setTotal
 * call starts the next step, and setProgress scales the child's value into that step's slice.
 */
package com.garmerel.agent.util;

/**
 * ProgressListener that can be used to create an hierarchy
 */
public class SubProgressListener implements ProgressListener
{
	ProgressListener delegate;

	int total;

	int index = -1;

	String prefix;

	/**
	 * Reserves 100 units on the delegate for each of steps sub-tasks.
	 */
	public SubProgressListener(ProgressListener delegate, int steps)
	{
		this.delegate = delegate;
		this.delegate.setTotal(steps * 100);
	}

	@Override
	public final void setProgress(int value)
	{
		// Progress reported before the first setTotal, or with a zero total, is ignored.
		if (this.index < 0 || this.total == 0)
			return;

		// With 3 steps, the second task (index 1) at 25 of 50 reports 1 * 100 + 50 = 150 of 300.
		int newValue = (value * 100) / this.total;

		newValue = this.index * 100 + newValue;

		delegate.setProgress(newValue);
	}

	@Override
	public final void setTotal(int total)
	{
		this.total = total;
		this.index++;
	}

	@Override
	public final void setMessage(String message)
	{
		if (prefix != null)
			delegate.setMessage(prefix + message);
		else
			delegate.setMessage(message);
	}

	@Override
	public final void setFinished(boolean finished)
	{
		delegate.setFinished(finished);
	}

    public final void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
}
