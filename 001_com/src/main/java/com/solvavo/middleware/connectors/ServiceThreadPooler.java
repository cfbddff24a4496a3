package com.solvavo.middleware.connectors;

import com.solvavo.middleware.dataobject.Result;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * The connector framework uses the ServiceThreadPooler to run the multiple
 * service connectors simultaneously. Core pool size of threads is a direct
 * function of the input value which is configured during initialization.
 * </p>
 *
 */
public class ServiceThreadPooler {

	private static final Logger LOGGER = LogManager.getLogger(ServiceThreadPooler.class);

	private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final ThreadPoolExecutor threadPool;

	/**
	 * <p>
	 * Construct a newly created Thread Pool.
	 * </p>
	 *
	 * @param poolNum
	 *            Core pool size of threads is a direct function of the pool
	 *            Number which is configured during initialization
	 * @param keepAlive
	 *            Maximum time in milliseconds that excess idle threads will wait
	 *            for new tasks
	 */
	public ServiceThreadPooler(int poolNum, int keepAlive) {
		// Core and maximum sizes are equal, so the pool never grows past poolNum. Without
		// allowCoreThreadTimeOut, keepAlive has no effect. The queue is unbounded, so extra tasks
		// wait instead of being rejected.
		this.threadPool = new ThreadPoolExecutor(poolNum, poolNum, keepAlive, TimeUnit.MILLISECONDS, this.queue);
	}

	/**
	 * <p>
	 * Executes the given tasks and adds their results to the given list.
	 * </p>
	 *
	 * @param taskList
	 *            List of tasks to be executed
	 * @param results
	 *            Final results will be passed back to the caller through this list
	 *            of results
	 * @throws InterruptedException
	 *             if any thread has <em>interrupted</em> the current thread. (The
	 *             <em>interrupted status</em> of the current thread is cleared when
	 *             this exception is thrown.)
	 * @throws ExecutionException
	 *             if a task threw an exception
	 * @see ExecutionException
	 */
	public void runTasks(List<? extends Callable<Result>> taskList, List<Result> results)
			throws InterruptedException, ExecutionException {

		// Blocks until every task has finished or failed, so the isDone check below always logs
		// true.
		List<Future<Result>> futures = this.threadPool.invokeAll(taskList);

		for (Future<Result> future : futures) {

			LOGGER.debug("Task Completed: {}", Boolean.valueOf(future.isDone()));

			// Results are added in the order of taskList. The first failed task throws
			// ExecutionException here. Results added before that failure stay in the list, and
			// later ones are never added.
			results.add(future.get());
		}

		LOGGER.debug("Queue List BackLog Count: {}", this.queue.size());
	}

	/**
	 * <p>
	 * Shuts down the thread pool, not accepting new tasks for execution, and clears
	 * the task queue
	 * </p>
	 */
	public void shutDown() {
		// shutdown() stops new tasks but lets already queued tasks run.
		try {
			if (!this.threadPool.isShutdown()) {
				LOGGER.debug("Closing ThreadPool...");
				this.threadPool.shutdown();
				LOGGER.debug("Closed ThreadPool successfully");
			}
		} finally {
			// Clearing the queue drops any tasks still waiting, even after a normal shutdown.
			this.queue.clear();
			// After a normal shutdown() this is already true, so shutdownNow is reached only if
			// shutdown() itself threw.
			if (!this.threadPool.isShutdown()) {
				LOGGER.debug("In finally closing ThreadPool...");
				this.threadPool.shutdownNow();
				LOGGER.debug("In finally closed ThreadPool successfully");
			}
		}
	}
}
