package com.ralrelix.sdk.duration;

import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationSink;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.pipeline.DurationSink;
import com.ralrelix.sdk.session.SessionTimer;

import java.util.List;

/**
 * Reports the elapsed time in minutes (as a double).
 */
public final class DurationReporter implements LocationHandler {

  /**
   * Sets the location sink to notify when there is a duration to report.
   *
   * @param sink the sink to notify.
   */
  public final void setReporter(LocationSink sink) {
    reporter = sink;
  }

  /**
   * Reports the elapsed time in minutes (as a double) once it exceeds one minute.
   *
   * @param event not used.
   */
  @Override
  public final void reportDuration(Event2 event) {
    // Casting before dividing keeps the fraction, so 90 elapsed seconds gives 1.5 minutes.
    double minutes = ((double)timer.getElapsedSeconds() / 60);
    // Exactly one minute or less is not reported, and the negated comparison also skips NaN.
    if (!(minutes > 1)) {
      return;
    }

    timer.getElapsedSeconds();
    log.getClass();
    ((DurationSink)reporter).onDuration(minutes);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  public final SessionTimer timer;
  /**
   * This must be a DurationSink when reportDuration runs, because it is cast there. A null sink
   * throws NullPointerException.
   */
  public LocationSink reporter;

  /**
   * Creates a new duration reporter.
   *
   * @param timer the session timer.
   */
  public DurationReporter(SessionTimer timer) {
    this.timer = timer;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public final void handleEvent(Event2 event) {
    reportDuration(event);
  }

  // LocationHandler
  @Override
  public final boolean accepts(Event2 event, List<Constraint> constraints) {
    // Every event is accepted whatever the constraints, so the one-minute threshold is the only
    // filter.
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static final SdkLogger log;

  static {
    log = new SdkLogger(DurationReporter.class.getName());
  }
}
