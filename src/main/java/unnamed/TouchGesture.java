/*
 * Holds a scheduled executor and two reusable MotionEvents, each obtained once at construction
 * with zero times and coordinates.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.concurrent.ScheduledExecutorService;

public final class TouchGesture {

  public final ScheduledExecutorService executor;
  public MotionEvent downEvent = MotionEvent.obtain(0L, 0L, 1, 0.0f, 0.0f, 0);
  public MotionEvent upEvent = MotionEvent.obtain(0L, 0L, 0, 0.0f, 0.0f, 0);

  public TouchGesture(ScheduledExecutorService executor) {
    this.executor = executor;
  }
}
