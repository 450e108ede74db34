package com.garmerel.agent.util;

/**
 * ProgressListener that can be used to create an hierarchy
 */
public class SubProgressListener implements Handler
{
	Handler delegate;

	int total;

	int index = -1;

	String prefix;

	/**
	 * Reserves 100 units on the delegate for each of steps sub-tasks.
	 */
	public SubProgressListener(Handler delegate, int steps)
	{
		this.delegate = delegate;
		this.delegate.handleInt(steps * 100);
	}

	@Override
	public final void handleCode(int value)
	{
		// Progress is ignored until handleInt has been called at least once with a nonzero total.
		if (this.index < 0 || this.total == 0)
			return;

		// Third sub-task (index 2), total 50, value 25: 2*100 + 50 = 250.
		int newValue = (value * 100) / this.total;

		newValue = this.index * 100 + newValue;

		delegate.handleCode(newValue);
	}

	@Override
	public final void handleInt(int total)
	{
		this.total = total;
		// Each handleInt call starts the next sub-task.
		this.index++;
	}

	@Override
	public final void handleString(String message)
	{
		if (prefix != null)
			delegate.handleString(prefix + message);
		else
			delegate.handleString(message);
	}

	@Override
	public final void handleFlag(boolean finished)
	{
		delegate.handleFlag(finished);
	}

    public final void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
}
