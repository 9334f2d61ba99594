/*
 * Static adapters let a TimeLimiter take a java.time.Duration timeout, passing the TimeLimiter as
 * the first argument. Every method converts the Duration to nanoseconds with
 * Internal.toNanosSaturated, so oversized timeouts clamp rather than overflow. It then calls the
 * matching TimeLimiter method with TimeUnit.NANOSECONDS. The declared exceptions mirror the
 * wrapped method's.
 */
package com.google.common.util.concurrent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TimeLimiterDurations {

  /**
   * CanIgnoreReturnValue lets callers drop the callable's result without an Error Prone warning.
   */
  @CanIgnoreReturnValue
  public static Object callUninterruptiblyWithTimeout(
      TimeLimiter self, Callable callable, Duration timeout)
      throws ExecutionException, TimeoutException {
    // This is the uninterruptible form. Unlike callWithTimeout and runWithTimeout, it does not
    // declare InterruptedException.
    return self.callUninterruptiblyWithTimeout(
        callable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  @CanIgnoreReturnValue
  public static Object callWithTimeout(
      TimeLimiter self, Callable callable, Duration timeout)
      throws InterruptedException, ExecutionException, TimeoutException {
    // A timeout of Duration.ofMillis(500) becomes 500000000 nanoseconds before the limiter runs
    // the callable.
    return self.callWithTimeout(callable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  /**
   * The returned object implements interfaceType and delegates calls to target. In Guava, each
   * call is limited by the converted timeout.
   */
  public static Object newProxy(
      TimeLimiter self, Object target, Class interfaceType, Duration timeoutDuration) {
    return self.newProxy(
        target, interfaceType, Internal.toNanosSaturated(timeoutDuration), TimeUnit.NANOSECONDS);
  }

  public static void runUninterruptiblyWithTimeout(TimeLimiter self, Runnable runnable, Duration timeout)
      throws TimeoutException {
    // Only TimeoutException is declared, so interruption does not surface to the caller here.
    self.runUninterruptiblyWithTimeout(runnable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  public static void runWithTimeout(TimeLimiter self, Runnable runnable, Duration timeout)
      throws InterruptedException, TimeoutException {
    self.runWithTimeout(runnable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }
}
