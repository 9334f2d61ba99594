/*
 * Wraps Duration.ofMillis, turning a millisecond count into a Duration.
 */
package com.google.common.util.concurrent;

import java.time.Duration;

public final class Durations {

  public static Duration ofMillis(long duration) {
    return Duration.ofMillis(duration);
  }
}
