/*
 * Runs submitted tasks in the background on a pool with one core thread at minimum priority, and
 * lets that thread exit after 10 idle seconds. submit hands each task to a
 * ScheduledThreadPoolExecutor, which wraps it in a future. After each run, LoggingExecutor reads
 * that future to log failures that the future would otherwise keep to itself. The thread factory
 * wraps each worker in SafeRunnable and adds a handler for uncaught exceptions, so nothing thrown
 * on the worker thread goes unlogged.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

	private static int corePoolSize = 1;
	private static long keepAliveSeconds = 10;

	/**
	 * Rejected tasks are only logged, so no exception reaches the caller of submit.
	 */
	private ScheduledThreadPoolExecutor executor = new LoggingExecutor(corePoolSize,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// The Runnable given to newThread is the pool's worker loop, not a submitted
					// task, so SafeRunnable catches whatever escapes the worker itself.
					Thread result = Executors.defaultThreadFactory()
							.newThread(new SafeRunnable(r));
					result.setPriority(Thread.MIN_PRIORITY);
					result.setName("MobileInsight");
					result.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread t, Throwable e) {
							Logger.verbose("Exception on worker thread", e);
						}
					});
					return result;
				}
			},
			new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
					Logger.warn("Runnable rejected");
				}
			});

	public BackgroundExecutor() {
		// The keep-alive must be positive before allowCoreThreadTimeOut(true), which throws
		// IllegalArgumentException otherwise. Together they let even the single core thread end
		// after 10 seconds with no work.
		executor.setKeepAliveTime(keepAliveSeconds, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
	}

	private static class LoggingExecutor extends ScheduledThreadPoolExecutor {

		public LoggingExecutor(int corePoolSize, ThreadFactory threadFactory,
				RejectedExecutionHandler handler) {
			super(corePoolSize, threadFactory, handler);
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// Tasks passed to submit become futures that store their exception instead of throwing
			// it, so t is null here. Calling get() on the finished future does not block; it
			// rethrows a stored failure as ExecutionException, and the last catch logs it.
			if (t == null && r instanceof Future) {
				try {
					((Future) r).get();
				} catch (CancellationException ce) {
					Logger.verbose("Thread cancelled.", ce);
				} catch (InterruptedException ie) {
					Logger.verbose("Thread interrupted.", ie);
				} catch (Exception e) {
					Logger.errorAndCrash("Error occurred in Thread.", e);
				}
			}
		}
	}

	private class SafeRunnable implements Runnable {

		private Runnable task;

		public SafeRunnable(Runnable task) {
			this.task = task;
		}

		@Override
		public void run() {
			try {
				task.run();
			} catch (Throwable t) {
				Logger.warn("Runnable error", t);
			}
		}
	}

	/**
	 * The returned Future shows whether the task finished or failed; the task's failure is also
	 * logged in afterExecute.
	 */
	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
