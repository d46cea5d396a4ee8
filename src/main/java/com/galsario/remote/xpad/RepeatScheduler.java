/*
 * Adds auto-repeat to an Action by running it on a single-thread scheduled executor. A
 * RepeatingAction presses its wrapped action at once, then schedules fixed-delay tasks that call
 * back into run. On release it cancels them, marks itself stopped and releases the wrapped action
 * if that is still down. Because run and the stop flag share the object's lock, a tick already
 * running finishes before release proceeds, and later ticks return early.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatScheduler {

  public static class RepeatingAction extends Action implements Runnable {
    public final Action action;
    final DeviceInfo.RepeatPolicy policy;
    final ScheduledExecutorService executor;
    ScheduledFuture<?> initialFuture = null;
    ScheduledFuture<?> repeatFuture = null;
    /**
     * 0 while the wrapped action is pressed, 1 once it has been released; release reads it to
     * avoid releasing twice.
     */
    int phase = 0;
    /**
     * Starts true so the first press is allowed; press clears it and release sets it again.
     */
    boolean stopped = true;

    public boolean disposed = false;

    RepeatingAction(Action action, DeviceInfo.RepeatPolicy policy, ScheduledExecutorService executor) {
      this.action = action;
      this.policy = policy;
      this.executor = executor;
    }

    @Override
    public void press() {
      if (disposed)
        throw new IllegalStateException("invalid");
      // Pressing again without a release throws, so each press must be paired with a release.
      if (!stopped)
        throw new IllegalStateException("already started");

      action.press();

      phase = 0;
      stopped = false;

      switch (policy.eMode) {
        case NONE:
          break;

        case DOWN:
          // DOWN repeats only presses: the first repeat comes after nInitialDelay ms and then one
          // every nRepeatDelay ms, with no release between.
          initialFuture = executor.scheduleWithFixedDelay(this,
              policy.nInitialDelay,
              policy.nRepeatDelay,
              TimeUnit.MILLISECONDS);
          break;

        case ALL:
          // two tasks 50 ms apart; run() alternates release and press between them
          initialFuture = executor.scheduleWithFixedDelay(this,
              policy.nInitialDelay + 50,
              policy.nRepeatDelay,
              TimeUnit.MILLISECONDS);
          // This task fires first. With nInitialDelay 300 and nRepeatDelay 100, the action is
          // released at about 300 ms and pressed again at about 350 ms, then each task repeats
          // every 100 ms.
          repeatFuture = executor.scheduleWithFixedDelay(this,
              policy.nInitialDelay,
              policy.nRepeatDelay,
              TimeUnit.MILLISECONDS);
          break;

        default:
          throw new IllegalArgumentException("invalid repeat mode");
      }
    }

    @Override
    public void release() {
      if (null != repeatFuture) {
        cancelFuture(repeatFuture);
        repeatFuture = null;
      }
      if (null != initialFuture) {
        cancelFuture(initialFuture);
        initialFuture = null;
      }

      synchronized (this) {
        stopped = true;
      }

      // The wrapped release is sent only if the last step left the action pressed, so stopping
      // right after an ALL-mode release tick does not release twice.
      if (1 != phase) {
        action.release();
        phase = 1;
      }
    }

    @Override
    public synchronized void run() {
      if (stopped)
        return;

      // With no second task, as in DOWN mode, every tick is a fresh press.
      if (null == repeatFuture)
        action.press();
      else if (0 == phase) {
        action.release();
        phase = 1;
      }
      else {
        action.press();
        phase = 0;
      }
    }

    private void cancelFuture(ScheduledFuture<?> future) {
      // false lets a tick already running finish; the stop flag then keeps the next ticks from
      // acting.
      future.cancel(false);
    }
  }


  private final Map<Action, RepeatingAction> repeatTasks = new HashMap<Action, RepeatingAction>();
  private final ScheduledExecutorService executor;

  public RepeatScheduler() {
    // One thread runs the ticks of every action wrapped by this scheduler, so ticks never overlap.
    executor = Executors.newSingleThreadScheduledExecutor();
  }

  public RepeatingAction wrap(Action action, DeviceInfo.RepeatPolicy policy) {
    return new RepeatingAction(action, policy, executor);
  }

  static RepeatScheduler instance = null;

  /**
   * Creates the shared instance on the first call and returns that same one afterwards.
   */
  public static RepeatScheduler getInstance() {
    if (null == instance)
      instance = new RepeatScheduler();
    return instance;
  }

}
