/*
 * Static adapters give a ListeningScheduledExecutorService Duration-based scheduling calls, taking
 * the service as the first argument. Each Duration overload converts its Duration to nanoseconds
 * with Internal.toNanosSaturated and calls the service with TimeUnit.NANOSECONDS. The
 * long-and-TimeUnit overloads forward their arguments unchanged. No state is kept between calls.
 */
package com.google.common.util.concurrent;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ListeningScheduledExecutorServiceDurations {

  public static ListenableScheduledFuture schedule(
      ListeningScheduledExecutorService self, Runnable command, Duration delay) {
    // Guava's toNanosSaturated clamps a Duration too large for a long count of nanoseconds (beyond
    // about 292 years) to the long limits instead of throwing. For example, Duration.ofSeconds(2)
    // becomes 2000000000 nanoseconds.
    return self.schedule(command, Internal.toNanosSaturated(delay), TimeUnit.NANOSECONDS);
  }

  public static ListenableScheduledFuture schedule(
      ListeningScheduledExecutorService self, Callable callable, Duration delay) {
    return self.schedule(callable, Internal.toNanosSaturated(delay), TimeUnit.NANOSECONDS);
  }

  /**
   * Pass-through overload. It is declared to return the plain ScheduledFuture type, while the
   * Duration variants return ListenableScheduledFuture.
   */
  public static ScheduledFuture schedule(
      ListeningScheduledExecutorService self, Runnable command, long delay, TimeUnit unit) {
    return self.schedule(command, delay, unit);
  }

  public static ScheduledFuture schedule(
      ListeningScheduledExecutorService self,
      Callable callable,
      long delay,
      TimeUnit unit) {
    return self.schedule(callable, delay, unit);
  }

  /**
   * Both durations are converted separately. Under ScheduledExecutorService rules, runs start one
   * period apart, measured from start to start, after the initial delay.
   */
  public static ListenableScheduledFuture scheduleAtFixedRate(
      ListeningScheduledExecutorService self,
      Runnable command,
      Duration initialDelay,
      Duration period) {
    return self.scheduleAtFixedRate(
        command,
        Internal.toNanosSaturated(initialDelay),
        Internal.toNanosSaturated(period),
        TimeUnit.NANOSECONDS);
  }

  public static ScheduledFuture scheduleAtFixedRate(
      ListeningScheduledExecutorService self,
      Runnable command,
      long initialDelay,
      long period,
      TimeUnit unit) {
    return self.scheduleAtFixedRate(command, initialDelay, period, unit);
  }

  /**
   * Unlike fixed rate, the delay is counted from the end of one run to the start of the next.
   */
  public static ListenableScheduledFuture scheduleWithFixedDelay(
      ListeningScheduledExecutorService self,
      Runnable command,
      Duration initialDelay,
      Duration delay) {
    return self.scheduleWithFixedDelay(
        command,
        Internal.toNanosSaturated(initialDelay),
        Internal.toNanosSaturated(delay),
        TimeUnit.NANOSECONDS);
  }

  /**
   * Forwards to the service unchanged, with no nanosecond conversion.
   */
  public static ScheduledFuture scheduleWithFixedDelay(
      ListeningScheduledExecutorService self,
      Runnable command,
      long initialDelay,
      long delay,
      TimeUnit unit) {
    return self.scheduleWithFixedDelay(command, initialDelay, delay, unit);
  }
}
