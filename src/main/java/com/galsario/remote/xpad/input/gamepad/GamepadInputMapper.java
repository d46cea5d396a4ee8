/*
 * Turns Android gamepad key and motion events into native joystick events and passes every other
 * event on to the wrapped listener. Subclasses fill the button table with mapButton and the axis
 * list with addAxisMapping. The key listener folds mapped buttons into one bitmask and sends the
 * whole mask on each change. The motion listener reads each axis mapping for every historical and
 * current sample and sends a value only when it differs from the last one sent. Both listeners
 * share getJoystickId, which gives each device id a small index the first time it is seen.
 */
package com.galsario.remote.xpad.input.gamepad;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.input.ForwardingGenericMotionListener;
import com.galsario.remote.session.input.ForwardingKeyListener;
import com.galsario.remote.utils.InputHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GamepadInputMapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Key code to bit index in the button mask. mapButton fills it and the key listener reads it.
     */
    private final Map<Integer, Integer> buttonMap = new HashMap<>();
    /**
     * Device id to 0xFF00 plus its arrival order. It only grows, so a device keeps its index for
     * the life of this mapper.
     */
    private SparseIntArray joystickIds = new SparseIntArray();

    /**
     * Read in insertion order on every motion sample. Each entry's axis id is the event id sent
     * for it.
     */
    private final List<AxisMapping> axisMappings = new ArrayList<>();

    /**
     * Key events are only treated as gamepad input when the source has the joystick or the gamepad
     * flag.
     */
    private boolean isJoystickSource(int source) {
        return InputHelper.hasFlag(source, InputDevice.SOURCE_JOYSTICK) ||
                InputHelper.hasFlag(source, InputDevice.SOURCE_GAMEPAD);
    }

    public View.OnGenericMotionListener wrapMotionListener(View.OnGenericMotionListener existing) {
        return new JoystickMotionListener(existing);
    }

    public View.OnKeyListener wrapKeyListener(View.OnKeyListener existing) {
        return new JoystickKeyListener(existing);
    }

    /**
     * Maps a key code to the index of the bit it sets in the button mask.
     *
     * @param keyCode a {@code KEYCODE_*} value of {@link android.view.KeyEvent}
     * @param button  the index of the bit in the button mask
     */
    protected void mapButton(int keyCode, Integer button) {
        buttonMap.put(keyCode, button);
    }

    protected void addAxisMapping(AxisMapping mapping) {
        axisMappings.add(mapping);
    }

    private class JoystickKeyListener extends ForwardingKeyListener {
        /**
         * Held per listener, not per device, so presses from every device collect in this one
         * mask.
         */
        private int pressedMask = 0;

        public JoystickKeyListener(View.OnKeyListener existing) {
            super(existing);
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            logger.trace("JoystickListener::onKey keycode:" + keyEvent.getKeyCode() + " (" + KeyEvent.keyCodeToString(keyEvent.getKeyCode()) + ")" +
                    " action:" + keyEvent.getAction() + " (" + InputHelper.keyActionToString(keyEvent) + ")"
                    + " deviceId:" + keyEvent.getDeviceId()
                    + " source:" + keyEvent.getSource() + " (" + InputHelper.sourceToString(keyEvent.getSource()) + ")");
            boolean handled = false;
            // Handled keys are consumed and not forwarded. A gamepad button with no entry in
            // buttonMap is still consumed, but nothing is sent for it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && isJoystickSource(keyEvent.getSource())) {
                // Mapped keys count too: a pad's back button comes as KEYCODE_BACK.
                if(KeyEvent.isGamepadButton(keyCode) || buttonMap.containsKey(keyCode)) {
                    handled = true;
                    if(buttonMap.containsKey(keyCode)) {

                        int button = buttonMap.get(keyCode).intValue();
                        // A and B mapped to bits 0 and 1: A down gives mask 1, then B down gives
                        // 3, then A up gives 2. Other actions leave the mask unchanged, but it is
                        // still sent.
                        switch(keyEvent.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                pressedMask |= (1 << button);
                                break;

                            case KeyEvent.ACTION_UP:
                                pressedMask &= ~(1 << button);
                                break;
                        }

                        int joystickId = getJoystickId(keyEvent.getDeviceId());
                        // The whole mask is sent on every event, not just the bit that changed.
                        JNILib.nativeSendJoystickEvent(0x40004001, pressedMask, joystickId);
                    }
                }
            }

            return handled || super.onKey(view, keyCode, keyEvent);
        }
    }

    private int getJoystickId(int deviceId) {
        // SparseIntArray.get returns 0 for an unknown device, and a stored entry is never 0
        // because of its high byte.
        int joystickId = joystickIds.get(deviceId);
        if(joystickId == 0) {
            // The size before append is the new index: the first device gets 0xFF00 and reports 0,
            // the second gets 0xFF01 and reports 1.
            joystickId = 0xFF00 | joystickIds.size();
            joystickIds.append(deviceId, joystickId);
        }

        // The high byte only marks the entry as present, since get() returns 0 for unknown devices
        return joystickId & 0xFF;
    }

    private class JoystickMotionListener extends ForwardingGenericMotionListener {
        /**
         * Kept to skip getDevice() while events keep coming from the same device.
         */
        private InputDevice device;
        /**
         * Last value sent, keyed only by axis event id.
         */
        private SparseArray<Integer> cachedValues = new SparseArray<>(5);

        public JoystickMotionListener(View.OnGenericMotionListener existing) {
            super(existing);
        }

        private void sendCachedValue(int axisEventId, int value, int joystickId) {
            Integer cachedValue = cachedValues.get(axisEventId);
            // Unchanged values are dropped, so a stick held still sends nothing after its first
            // sample.
            if(cachedValue == null || value != cachedValue.intValue()) {
                cachedValues.put(axisEventId, value);
                JNILib.nativeSendJoystickEvent(axisEventId, value, joystickId);
                logger.trace("JoystickListener::sendCachedValue type:" + axisEventId + " lparam:" + value + " wparam:" + joystickId);
            }
        }

        private void sendAxes(MotionEvent event, int historyPos, int joystickId) {
            for(AxisMapping axisMapping : axisMappings) {
                // Each mapping is read at the same history position, so one call sends at most one
                // event per axis for that sample.
                int value = axisMapping.readValue(event, historyPos);
                sendCachedValue(axisMapping.getAxisId(), value, joystickId);
            }
        }

        @Override
        public boolean onGenericMotion(View view, MotionEvent motionEvent) {
            boolean handled = false;
            // Only joystick-class ACTION_MOVE events are handled here. Anything else goes to the
            // wrapped listener.
            if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 ||
                    motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                // Not a joystick input event
                handled = false;
            } else {
                // Refresh the cached device when the event comes from another one
                if (device == null || device.getId() != motionEvent.getDeviceId()) {
                    device = motionEvent.getDevice();
                    if (device == null) {
                        // Returns false at once, without forwarding, when the event has no device.
                        return false;
                    }
                }
                int joystickId = getJoystickId(motionEvent.getDeviceId());
                logger.trace("JoystickListener::processJoystickInput joystickId:" + joystickId
                        + " source:" + motionEvent.getSource() + " action:" + motionEvent.getAction()
                        + "(" + InputHelper.actionToString(motionEvent) + ")"
                        + " X:" + motionEvent.getX()
                        + " Y:" + motionEvent.getY()
                        + " actionIndex:" + motionEvent.getActionIndex()
                        + " actionMasked:" + motionEvent.getActionMasked()
                        + " flags:" + motionEvent.getFlags()
                        + " pointerCount:" + motionEvent.getPointerCount()
                        + " size:" + motionEvent.getSize()
                        + " metaState:" + motionEvent.getMetaState()
                        + " deviceId:" + motionEvent.getDeviceId()
                        + " pressure:" + motionEvent.getPressure());
                int historySize = motionEvent.getHistorySize();
                // Batched historical samples are sent first, index 0 being the oldest. The current
                // sample follows with historyPos -1.
                for (int i = 0; i < historySize; i++) {
                    sendAxes(motionEvent, i, joystickId);
                }
                sendAxes(motionEvent, -1, joystickId);
                handled = true;
            }
            return handled || super.onGenericMotion(view, motionEvent);
        }
    }

    public abstract class AxisMapping {
        /**
         * The event id sent for this mapping, not an Android axis constant.
         */
        private int axisId;

        public AxisMapping(int axisId_) {
            axisId = axisId_;
        }

        protected int getAxisId() {
            return axisId;
        }

        protected int getCenteredAxis(MotionEvent ev, InputDevice dev, int axis, int historyPos)
        {
            try {
                // The range is looked up for the event's own source. A null range, which the
                // device returns when it has none for that axis and source, yields 0.
                InputDevice.MotionRange range = dev.getMotionRange(axis, ev.getSource());
                if (range != null) {
                    final float flat = range.getFlat();
                    final float value = historyPos < 0 ?
                            ev.getAxisValue(axis) :
                            ev.getHistoricalAxisValue(axis, historyPos);
                    // Ignore axis values that are within the 'flat' region of the axis deadzone
                    if (Math.abs(value) > flat) {
                        if (value >= 0) {
                            // The deadzone is cut out and the rest rescaled: flat 0.1, max 1.0 and
                            // value 0.55 gives 0.45/0.9 = 0.5, which becomes 16383.
                            return (int)(32767 * ((value - flat) / (range.getMax() - flat)));
                        } else {
                            // Min -1.0, flat 0.1 and value -0.55 gives -0.45/-0.9 = 0.5, which
                            // becomes -16384. The ratio stays positive and the -32768 factor
                            // restores the sign.
                            return (int)(-32768 * ((value + flat) / (range.getMin() + flat)));
                        }
                    }
                }
            }
            catch (Exception e) {
                logger.error("AxisMapping::getCenteredAxis", e);
            }
            return 0;
        }

        public abstract int readValue(MotionEvent ev, int historyPos);
    }

    public class DualAxisMapping extends AxisMapping {
        private int lowAxis;
        private int highAxis;

        public DualAxisMapping(int event, int lowAxis_, int highAxis_) {
            super(event);
            lowAxis = lowAxis_;
            highAxis = highAxis_;
        }

        @Override
        public int readValue(MotionEvent ev, int historyPos)
        {
            // Uses the event's device for each read, not the listener's cached device.
            InputDevice dev = ev.getDevice();
            int lowValue = getCenteredAxis(ev, dev, lowAxis, historyPos);
            int highValue = getCenteredAxis(ev, dev, highAxis, historyPos);
            // Each value is cut to 16 bits: low -1 and high 1 pack to 0x0001FFFF.
            return ((highValue << 16) & 0xFFFF0000) | (lowValue & 0xFFFF);
        }
    }
}
