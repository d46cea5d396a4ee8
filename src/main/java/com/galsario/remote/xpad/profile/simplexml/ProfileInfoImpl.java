/*
 * Converts a ProfileInfo to and from the profile XML through Simple XML annotations. On the way
 * out, the constructor turns each widget into a WidgetImpl, which copies the widget's common
 * fields, its actions (as ActionImpl and EventImpl) and the fields of its type. On the way back,
 * getProfileInfo asks each WidgetImpl to build the matching WidgetInfo subclass. Type-specific
 * fields use wrapper types, which stay null for other widget types and for absent attributes, so
 * the reverse path keeps the new widget's own defaults for them.
 */
package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XML form of a ProfileInfo:
 * <pre>
 * &lt;profile title="..." version="3.0" width="640" height="360"&gt;
 *   &lt;widget type="BUTTON" width="80" height="80" marginLeft="..." marginTop="..." ...&gt;
 *     &lt;action region="0"&gt;&lt;event code="KEYCODE_A"/&gt;&lt;/action&gt;
 *   &lt;/widget&gt;
 * &lt;/profile&gt;
 * </pre>
 * One widget element holds the common fields and, as optional attributes, those of its type.
 * Only widgets are stored; the device list stays empty.
 */
@Root(name = "profile")
public class ProfileInfoImpl {
    /**
     * Every profile attribute is optional; a missing numeric one reads as 0.
     */
    @Attribute(required = false)
    private String name;
    @Attribute(required = false)
    private String title;
    @Attribute(required = false)
    private float version;
    @Attribute(required = false)
    private int width;
    @Attribute(required = false)
    private int height;
    /**
     * Inline, so widget elements sit directly under profile with no wrapper element;
     * getProfileInfo still allows for this field being null.
     */
    @ElementList(inline = true, entry = "widget", required = false)
    private List<WidgetImpl> widgets = new ArrayList<WidgetImpl>();

    /**
     * The XML mapper creates instances through this no-argument constructor and then fills the
     * annotated fields.
     */
    public ProfileInfoImpl() {
    }

    /**
     * Widgets are converted in list order, so the XML keeps the order of getWidgetList, which must
     * not be null.
     */
    public ProfileInfoImpl(ProfileInfo info) {
        name = info.getName();
        title = info.getTitle();
        version = info.getVersion();
        width = info.getWidth();
        height = info.getHeight();
        for (WidgetInfo w : info.getWidgetList()) {
            widgets.add(new WidgetImpl(w));
        }
    }

    public ProfileInfo getProfileInfo() {
        // A missing width or height arrives here as 0; ProfileConverter looks for that 0 to write
        // in the screen size.
        ProfileInfo info = new ProfileInfo(width, height);
        info.setName(name);
        info.setTitle(title);
        info.setVersion(version);
        if (null != widgets) {
            for (WidgetImpl w : widgets) {
                // Each stored widget goes to addDevice in document order, and an unsupported
                // type's IllegalArgumentException from toWidgetInfo propagates out of this method.
                info.addDevice(w.toWidgetInfo());
            }
        }
        return info;
    }

    @Root(name = "event")
    public static class EventImpl {
        /**
         * The only required event attribute, so an event element without a code fails to parse;
         * data1 and data2 read as 0 when absent.
         */
        @Attribute
        private EventCode code;
        @Attribute(required = false)
        private long data1;
        @Attribute(required = false)
        private long data2;

        public EventImpl() {
        }

        EventImpl(ActionInfo.Event e) {
            code = e.eCode;
            data1 = e.data1;
            data2 = e.data2;
        }
    }

    @Root(name = "action")
    public static class ActionImpl {
        @Attribute(required = false)
        private int region;
        @ElementList(inline = true, entry = "event", required = false)
        private List<EventImpl> events = new ArrayList<EventImpl>();

        public ActionImpl() {
        }

        /**
         * Null entries in the source events are skipped, so the written action can hold fewer
         * events than getEvents returned.
         */
        ActionImpl(ActionInfo a) {
            region = a.getRegion();
            for (ActionInfo.Event e : a.getEvents()) {
                if (null != e)
                    events.add(new EventImpl(e));
            }
        }

        /**
         * Rebuilds the event array in stored order; an absent or null list gives an empty array,
         * not null, so two event elements give an array of length 2.
         */
        ActionInfo toActionInfo() {
            int n = (null == events) ? 0 : events.size();
            ActionInfo.Event[] list = new ActionInfo.Event[n];
            for (int i = 0; i < n; i++) {
                EventImpl e = events.get(i);
                list[i] = new ActionInfo.Event(e.code, e.data1, e.data2);
            }
            return new ActionInfo(region, list);
        }
    }

    /**
     * Holds every widget type's attributes in one element; only type is required, and toWidgetInfo
     * uses it to choose the subclass to build.
     */
    @Root(name = "widget")
    public static class WidgetImpl {
        @Attribute
        private DeviceInfo.DeviceType type;
        @Attribute(required = false)
        private String name;
        @Attribute(required = false)
        private String title;
        @Attribute(required = false)
        private int systemInfo;
        @Attribute(required = false)
        private int width;
        @Attribute(required = false)
        private int height;
        @Attribute(required = false)
        private int marginLeft;
        @Attribute(required = false)
        private int marginRight;
        @Attribute(required = false)
        private int marginTop;
        @Attribute(required = false)
        private int marginBottom;
        @Attribute(required = false)
        private LayoutGravity gravity;
        @Attribute(required = false)
        private String backgroundUp;
        @Attribute(required = false)
        private String backgroundDown;
        @Attribute(required = false)
        private String foregroundUp;
        @Attribute(required = false)
        private String foregroundDown;
        @Attribute(required = false)
        private DeviceInfo.RepeatMode repeatMode;
        /**
         * These initial values are what the repeat policy gets when the attributes are absent from
         * the XML.
         */
        @Attribute(required = false)
        private int initialDelay = 200;
        @Attribute(required = false)
        private int repeatDelay = 50;

        // button
        @Attribute(required = false)
        private Boolean toggle;
        @Attribute(required = false)
        private ButtonInfo.TriggerType trigger;
        @Attribute(required = false)
        private Integer bgColor;
        @Attribute(required = false)
        private String defaultIcon;

        // joystick and track point
        @Attribute(required = false)
        private JoystickInfo.JoystickMode mode;
        @Attribute(required = false)
        private Float padRadius;
        @Attribute(required = false)
        private Float nubRadius;
        @Attribute(required = false)
        private Float nubMinRadius;
        @Attribute(required = false)
        private Float nubMaxRadius;
        @Attribute(required = false)
        private Float touchRadius;
        /**
         * Not inline, so the codes are wrapped in one codes element holding a code element each.
         */
        @ElementList(name = "codes", entry = "code", required = false)
        private ArrayList<EventCode> codes;
        @Attribute(required = false)
        private Integer tpmode;

        // track point, scroll bar and scroll wheel
        @Attribute(required = false)
        private Float sensitivity;
        /**
         * Kept as the enum name in a String because scroll bars and scroll wheels use two
         * different Orientation enums; toWidgetInfo turns it back with the enum of the widget's
         * type.
         */
        @Attribute(required = false)
        private String orientation;
        @Attribute(required = false)
        private Integer workType;

        @ElementList(inline = true, entry = "action", required = false)
        private List<ActionImpl> actions = new ArrayList<ActionImpl>();

        public WidgetImpl() {
        }

        /**
         * Copies the common fields and actions first, then the fields of the widget's type;
         * getRepeatPolicy and getActionList must not return null.
         */
        WidgetImpl(WidgetInfo w) {
            type = w.getDeviceType();
            name = w.getName();
            title = w.getTitle();
            systemInfo = w.getSystemInfo();
            width = w.getWidth();
            height = w.getHeight();
            marginLeft = w.getMarginLeft();
            marginRight = w.getMarginRight();
            marginTop = w.getMarginTop();
            marginBottom = w.getMarginBottom();
            gravity = w.getGravity();
            backgroundUp = w.getBackgroundUp();
            backgroundDown = w.getBackgroundDown();
            foregroundUp = w.getForegroundUp();
            foregroundDown = w.getForegroundDown();
            DeviceInfo.RepeatPolicy p = w.getRepeatPolicy();
            repeatMode = p.eMode;
            initialDelay = p.nInitialDelay;
            repeatDelay = p.nRepeatDelay;
            for (ActionInfo a : w.getActionList()) {
                actions.add(new ActionImpl(a));
            }

            // Each cast relies on the widget's class matching its device type, or it throws
            // ClassCastException; a null type throws NullPointerException at the switch.
            switch (type) {
                case BUTTON: {
                    ButtonInfo b = (ButtonInfo) w;
                    toggle = b.getToggleMode();
                    trigger = b.getTrigger();
                    bgColor = b.getBGColor();
                    defaultIcon = b.getDefaultIcon();
                    break;
                }
                case TRACKPOINT:
                    // Sensitivity shares its attribute with the scroll types, which toWidgetInfo
                    // reads back only for track points among the joystick-like kinds.
                    sensitivity = ((TrackPointInfo) w).getSensitivity();
                    tpmode = ((TrackPointInfo) w).getTpmode();
                    // fall through: a track point also has the joystick fields
                case JOYSTICK: {
                    JoystickInfo j = (JoystickInfo) w;
                    mode = j.getJoystickMode();
                    padRadius = j.getPadRadius();
                    nubRadius = j.getNubRadius();
                    nubMinRadius = j.getNubMoveRadiusMin();
                    nubMaxRadius = j.getNubMoveRadiusMax();
                    touchRadius = j.getTouchRadius();
                    // Written only when a mapping exists, so no codes element appears otherwise;
                    // the copy is needed because Arrays.asList does not return the ArrayList type
                    // this field declares.
                    if (null != j.getJoystickMapping())
                        codes = new ArrayList<EventCode>(Arrays.asList(j.getJoystickMapping()));
                    break;
                }
                case SCROLLBAR: {
                    ScrollbarInfo s = (ScrollbarInfo) w;
                    sensitivity = s.getSensitivity();
                    orientation = (null == s.eOrientation) ? null : s.eOrientation.name();
                    workType = s.mWorkType;
                    break;
                }
                case SCROLLWHEEL: {
                    ScrollWheelInfo s = (ScrollWheelInfo) w;
                    sensitivity = s.getSensitivity();
                    orientation = (null == s.eOrientation) ? null : s.eOrientation.name();
                    workType = s.mWorkType;
                    break;
                }
                // Numeric keypads and any other type store only the common fields and actions.
                default:
                    break;
            }
        }

        /**
         * Builds the subclass for the stored type, sets its type-specific values where present,
         * then applies the common fields to every type; a type with no case here throws
         * IllegalArgumentException.
         */
        WidgetInfo toWidgetInfo() {
            WidgetInfo w;
            switch (type) {
                case BUTTON: {
                    ButtonInfo b = new ButtonInfo();
                    // The null checks leave the new button's own defaults in place for attributes
                    // that were absent.
                    if (null != toggle)
                        b.setToggle(toggle);
                    if (null != trigger)
                        b.setTrigger(trigger);
                    if (null != bgColor)
                        b.setBGColor(bgColor);
                    b.setDefaultIcon(defaultIcon);
                    w = b;
                    break;
                }
                case JOYSTICK:
                case TRACKPOINT: {
                    JoystickInfo j;
                    if (DeviceInfo.DeviceType.TRACKPOINT == type) {
                        TrackPointInfo t = new TrackPointInfo();
                        if (null != sensitivity)
                            t.setSensitivity(sensitivity);
                        if (null != tpmode)
                            t.setTpmode(tpmode);
                        j = t;
                    } else {
                        j = new JoystickInfo();
                    }
                    // A missing mode falls back to P4, and missing radii become 0 through value.
                    j.eMode = (null == mode) ? JoystickInfo.JoystickMode.P4 : mode;
                    j.setAppearance(value(padRadius), value(nubRadius));
                    j.setNubMotionRange(value(nubMinRadius), value(nubMaxRadius), value(touchRadius));
                    // Without a codes element, the joystick keeps whatever eventCodes it starts
                    // with.
                    if (null != codes)
                        j.eventCodes = codes.toArray(new EventCode[codes.size()]);
                    w = j;
                    break;
                }
                case SCROLLBAR: {
                    ScrollbarInfo s = new ScrollbarInfo();
                    s.mSensitivity = value(sensitivity);
                    // A missing workType reads as 0, and valueOf below throws
                    // IllegalArgumentException for a name that is not a constant of that type's
                    // Orientation.
                    s.mWorkType = (null == workType) ? 0 : workType;
                    s.eOrientation = (null == orientation) ? null : ScrollbarInfo.Orientation.valueOf(orientation);
                    w = s;
                    break;
                }
                case SCROLLWHEEL: {
                    ScrollWheelInfo s = new ScrollWheelInfo();
                    s.mSensitivity = value(sensitivity);
                    s.mWorkType = (null == workType) ? 0 : workType;
                    s.eOrientation = (null == orientation) ? null : ScrollWheelInfo.Orientation.valueOf(orientation);
                    w = s;
                    break;
                }
                // A numeric keypad has no attributes of its own.
                case NUMERICKEYPAD:
                    w = new NumericKeypadInfo();
                    break;
                default:
                    throw new IllegalArgumentException("unsupported widget: " + type);
            }

            // Common fields are set after the switch, so they apply to every type built there.
            w.setName(name);
            w.setTitle(title);
            w.setSystemInfo(systemInfo);
            w.setSize(width, height);
            w.setLayout(marginLeft, marginRight, marginTop, marginBottom);
            if (null != gravity)
                w.setGravity(gravity);
            // setSkin takes the foregrounds first, which is not the order the fields are declared
            // in.
            w.setSkin(foregroundUp, foregroundDown, backgroundUp, backgroundDown);
            // An absent repeat mode becomes NONE, and the delays are those read or the initial
            // values of 200 and 50.
            w.setRepeatPolicy(null == repeatMode ? DeviceInfo.RepeatMode.NONE : repeatMode, initialDelay, repeatDelay);
            // Actions are appended to the widget's own list in document order.
            if (null != actions) {
                for (ActionImpl a : actions) {
                    w.getActionList().add(a.toActionInfo());
                }
            }
            return w;
        }

        /**
         * Turns an absent optional value into 0; with no padRadius attribute, for example, the
         * appearance gets a pad radius of 0.
         */
        private static float value(Float f) {
            return (null == f) ? 0 : f;
        }
    }
}
