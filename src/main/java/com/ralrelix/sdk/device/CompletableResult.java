/*
 * A one-shot Future that is filled by complete() or ended by cancel(). All state changes and reads
 * happen under the instance monitor, and both writers call notifyAll so threads blocked in get
 * wake up.
 */
package com.ralrelix.sdk.device;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CompletableResult<V> implements Future<V> {

	public boolean done;
	public boolean cancelled;
	public V value;

	/**
	 * A value supplied after cancellation is dropped, while a second call made before any
	 * cancellation replaces the stored value.
	 */
	public final synchronized void complete(V value) {
		if (cancelled) {
			return;
		}
		this.value = value;
		done = true;

		notifyAll();
	}

	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (done) {
				return false;
			}
			cancelled = true;
			notifyAll();
			return true;
		}
	}

	@Override
	public final V get() throws InterruptedException {
		synchronized (this) {
			while (!done && !cancelled) {
				wait();
			}
			if (done) {
				return value;
			}
			if (cancelled) {
				throw new CancellationException();
			}
			return null;
		}
	}

	@Override
	public final synchronized boolean isCancelled() {
		return cancelled;
	}

	@Override
	public final synchronized boolean isDone() {
		return done;
	}

	@Override
	public final synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// Waits until a deadline; for example, a 2-second timeout at 10000 ms gives a target of
		// 12000. Each wait lasts at least 1 ms, because wait(0) would block with no limit.
		long targetTime = TimeUnit.MILLISECONDS.convert(timeout, unit) + System.currentTimeMillis();
		while (!done && !cancelled) {
			if (System.currentTimeMillis() >= targetTime) {
				break;
			}
			wait(Math.max(1, targetTime - System.currentTimeMillis()));
		}
		if (done) {
			return value;
		}
		if (cancelled) {
			throw new CancellationException();
		}
		throw new TimeoutException();
	}
}
