package com.garmerel.agent.util;

/**
 * Object for deferred execution. This interface does not support any
 * parameters. If needed, they must be given via the instance's constructor.
 *
 * @see Transformer
 * @see Predicate
 */
public interface Task {
	/**
	 * Execute the job.
	 */
	void execute();

}
