/*
 * Builds an executable Action from a button's profile data. Each event entry becomes one concrete
 * action, picked by the kind of its event code. Several entries are combined into a
 * CompositeAction. The trigger type then decides whether the result fires on press or on release,
 * and any repeat mode other than NONE wraps it last in a RepeatingAction from the shared
 * RepeatScheduler.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.a.ClickOnPressAction;
import com.galsario.remote.xpad.a.ClickOnReleaseAction;
import com.galsario.remote.xpad.a.CompositeAction;
import com.galsario.remote.xpad.a.LocalSwitchButtonAction;
import com.galsario.remote.xpad.a.MouseEventAction;
import com.galsario.remote.xpad.a.NoopAction;
import com.galsario.remote.xpad.a.SessionAction;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public class ActionFactory implements Action.ActionFactory {

  private final GamepadHost context;
  /**
   * Comes from getInstance, so every factory shares one scheduler and its single worker thread.
   */
  private final RepeatScheduler scheduler;

  public ActionFactory(GamepadHost context) {
    this.context = context;
    this.scheduler = RepeatScheduler.getInstance();
  }

  @Override
  public Action create(ButtonInfo.TriggerType events, ActionInfo data, DeviceInfo.RepeatPolicy policy) {
    ActionInfo.Event[] eventData = data.getEvents();
    // An empty list throws rather than producing an action with nothing to send.
    if (eventData.length == 0)
      throw new IllegalArgumentException("empty event list");

    Action[] actions = new Action[eventData.length];
    for (int i = 0, N = actions.length; i < N; ++i) {
      actions[i] = createEvent(context, eventData[i]);
    }

    Action action = actions.length == 1
        ? actions[0]
        : new CompositeAction(actions);

    // Trigger types other than DOWN and UP leave the action unwrapped.
    switch (events) {
      case DOWN:
        action = new ClickOnPressAction(action);
        break;
      case UP:
        action = new ClickOnReleaseAction(action);
        break;
    }

    // Repeat wrapping comes after the press/release wrapper, so each repeat tick drives the whole
    // wrapped chain.
    switch (policy.eMode) {
      case NONE:
        break;
      default:
        action = scheduler.wrap(action, policy);
        break;
    }
    return action;
  }

  private Action createEvent(GamepadHost context, ActionInfo.Event data) {
    if (null == data)
      return null;

    // A null event, or a kind not listed here, yields null.
    switch (data.eCode.kind) {
      case MOUSE:
        return new MouseEventAction(context, data);
      case KEYBOARD:
        return new SessionAction(context, data);
      case LOCAL:
        return new LocalSwitchButtonAction(context, data);
      case CUSTOM:
        return new NoopAction(context, data);
    }

    return null;
  }

}
