/*
 * Builds the whiteboard layer over a remote-session stream view and connects it to session
 * commands. attach inflates the layout and creates the WhiteboardContext; setHandler must come
 * next, because the listeners and setters post work to that handler. registerCommands pairs
 * command keys with inner listeners, and unregisterCommands removes the same keys. Listeners that
 * change views post small runnables to the handler, while the mouse and keyboard listeners call
 * the native library directly. saveState and restoreState carry the undo and redo button states
 * through a Bundle, together with the whiteboard view's own state.
 */
package com.galsario.remote.whiteboard;

import static com.galsario.remote.whiteboard.WBCommands.modeName;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.message.CmdMessageReceiver;
import com.galsario.remote.session.message.CmdMessageReceiver.CmdListener;
import com.galsario.remote.session.message.DataMessageReceiver;
import com.galsario.remote.session.message.DataMessageReceiver.DataListener;
import com.galsario.remote.whiteboard.WBCommands.DesktopCmdType;
import com.galsario.remote.whiteboard.WBCommands.PluginFeatures;
import com.galsario.remote.whiteboard.WBCommands.PluginHotswapType;
import com.galsario.remote.whiteboard.WBCommands.ShortPairCmd;
import com.galsario.remote.whiteboard.WBCommands.ToolbarCmd;
import com.galsario.remote.whiteboard.tool.MessageTool;
import com.galsario.remote.whiteboard.tool.TextTool;

import app.zoom.ZoomController;
import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardRoot {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");
    /**
     * Package-visible so the posted runnables can reach it. It is null until attach runs, and
     * almost every public method depends on it.
     */
    WhiteboardContext whiteboardView;
    /**
     * Inflated in attach; the undo and redo runnables and saveState look up buttons in it.
     */
    RelativeLayout rootView;
    /**
     * Null until setHandler is called. Every listener or setter that posts work needs it to be set
     * first.
     */
    private Handler handler;
    /**
     * Set in attach. Its type decides whether the mouse and keyboard keys are registered and
     * removed.
     */
    private ServerInfoBean serverInfo;

    /**
     * The two hotswap keys use 0 as the first value and enum ordinals for the others, so
     * reordering those enums changes the keys.
     */
    private final String cmdHotswapCheckAuth = SessionCmdBean
            .buildKey((short) 0,
                    (short) DesktopCmdType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP
                            .ordinal(),
                    PluginHotswapType.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());

    private final String cmdHotswapDoRun = SessionCmdBean.buildKey((short) 0,
            (short) DesktopCmdType.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal(),
            PluginHotswapType.PLUGIN_HOTSWAP_DO_RUN.ordinal());

    /**
     * The remaining command keys share the first two values, 16 and 1, and differ only in the
     * third. Each key is paired with its listener only in registerCommands.
     */
    private final String cmdBase = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 0);
    private final String cmdMode32768 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32768);
    private final String cmdMode16 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 16);

    private final String cmdMode32784 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32784);

    private final String cmdMode32785 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32785);

    private final String cmdMode32787 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32787);

    private final String cmdMode32786 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32786);

    private final String cmdMode32769 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 32769);

    private final String cmdMode17 = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 17);

    private final String cmdMouseOption = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 61437);

    private final String cmdKeyboardOption = SessionCmdBean.buildKey(
            (short) 16,
            (short) 1, 61438);

    /**
     * The single data key, built from the same 16 and 1 pair through SessionDataBean.
     */
    private final String cmdDataKey = SessionDataBean.buildKey(
            16, 1);

    /**
     * Must follow attach, because whiteboardView is created there.
     */
    public boolean isToolbarShown() {
        return whiteboardView.isEnabled();
    }

    /**
     * Also sets native options 14 and 15 to 0. These are the same options that MouseEventListener
     * and KeyboardEventListener set from server commands.
     */
    public void reset() {
        whiteboardView.disableWhiteboard();
        JNILib.nativeSetOption(14, 0);
        JNILib.nativeSetOption(15, 0);
    }

    /**
     * Only re-enables the whiteboard view; the native options are left as they are.
     */
    public void stop() {
        whiteboardView.enableWhiteboard();
    }

    /**
     * The layer is inflated hidden and then inserted at the stream view's index. That places it
     * before the stream view in child order, so in the default drawing order it draws beneath the
     * stream.
     */
    public void attach(RelativeLayout parentView, View streamView, ServerInfoBean bean,
            ZoomController zoomController) {
        LayoutInflater layoutInflater = (LayoutInflater) parentView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the parent is used only to resolve layout params, and the view is
        // added below with an explicit index and MATCH_PARENT params.
        rootView = (RelativeLayout) layoutInflater.inflate(R.layout.wb_root, parentView, false);
        rootView.setVisibility(View.GONE);
        serverInfo = bean;

        whiteboardView = new WhiteboardContext(rootView, zoomController, serverInfo);

        // If streamView is not a child of parentView, indexOfChild returns -1 and addView then
        // appends the layer at the end.
        int index = parentView.indexOfChild(streamView);
        parentView.addView(rootView, index, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the same keys that registerCommands adds, and skips the mouse and keyboard keys for
     * server type 5 in the same way. serverInfo must still be set. A null receiver does nothing.
     */
    public void unregisterCommands(CmdMessageReceiver messageReceiver) {
        if (messageReceiver != null) {
            messageReceiver.removeListener(cmdHotswapCheckAuth);
            messageReceiver.removeListener(cmdHotswapDoRun);
            messageReceiver.removeListener(cmdBase);
            messageReceiver.removeListener(cmdMode32768);
            messageReceiver.removeListener(cmdMode17);
            messageReceiver.removeListener(cmdMode32769);
            messageReceiver.removeListener(cmdMode16);
            messageReceiver.removeListener(cmdMode32784);
            messageReceiver.removeListener(cmdMode32785);
            messageReceiver.removeListener(cmdMode32787);
            messageReceiver.removeListener(cmdMode32786);
            if (5 != serverInfo.getType()) {
                messageReceiver.removeListener(cmdMouseOption);
                messageReceiver.removeListener(cmdKeyboardOption);
            }
        }
    }

    /**
     * Passes the handler to the whiteboard view and to the tools registered under the settings and
     * exit toolbar ids. The casts assume those listener types, and a tool that is missing is
     * skipped.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        whiteboardView.setHandler(handler);

        TextTool textTool = (TextTool) whiteboardView.getToolController()
                .getListener(R.id.wb_toolbar_setting);
        if (textTool != null)
            textTool.setHandler(handler);

        MessageTool messageTool = (MessageTool) whiteboardView.getToolController()
                .getListener(R.id.wb_toolbar_exit);
        if (messageTool != null)
            messageTool.setHandler(handler);
    }

    /**
     * Here only the navigator is told about the configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        whiteboardView.getNavigator().onConfigurationChanged(newConfig);
    }

    /**
     * Paired with cmdMode32768. The whiteboard view is changed only through the posted runnable,
     * on the handler's thread.
     */
    class SwitchModeAckListener implements CmdListener {
        /** Outer instance, read by the posted runnable **/
        final WhiteboardRoot root = WhiteboardRoot.this;

        @Override
        public void onCommand(SessionCmdBean bean) {
            ToolbarCmd toolbarCmd = new ToolbarCmd(bean);
            LOG.debug("WBRoot::SwitchModeAck:" + modeName(bean.getLparam()) + "(" + bean.getLparam()
                    + ") <Param>:" + toolbarCmd);

            handler.post(new SwitchModeAckRunnable(this, bean, toolbarCmd));
        }
    }

    /**
     * Paired with cmdBase. It follows the same path as SwitchModeAckListener, but its runnable
     * passes 0 instead of 32768.
     */
    class SwitchModeListener implements CmdListener {
        /** Outer instance, read by the posted runnable **/
        final WhiteboardRoot root = WhiteboardRoot.this;

        @Override
        public void onCommand(SessionCmdBean bean) {
            ToolbarCmd toolbarCmd = new ToolbarCmd(bean);
            LOG.debug("WBRoot::SwitchMode:" + modeName(bean.getLparam()) + "(" + bean.getLparam()
                    + ") <Param>:" + toolbarCmd);

            handler.post(new SwitchModeRunnable(this, bean, toolbarCmd));
        }
    }

    /**
     * Paired with cmdMode16. lparam 0 hides and 1 shows page navigation through setToolbarState;
     * any other value changes nothing.
     */
    class ToolbarStateListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            new ToolbarCmd(cmdBean);
            switch (cmdBean.getLparam()) {
            case 0:
                setToolbarState(false);
                break;
            case 1:
                setToolbarState(true);
                break;
            }
        }
    }

    class PageAckListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            /** Currently ignored **/
            LOG.debug("WBRoot::OpPageAck lparam:" + cmdBean.getLparam());
        }
    }

    class UnRedoAckListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            /** Currently ignored **/
            LOG.debug("WBRoot::OpUnReDoAck lparam:" + bean.getLparam());
        }
    }

    /**
     * ClearAllListener and SaveListener only log the lparam; no state changes.
     */
    class ClearAllListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean cmdBean) {
            LOG.debug("WBRoot::ClearAll lparam:" + cmdBean.getLparam());
        }
    }

    class SaveListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            LOG.debug("WBRoot::Save lparam:" + bean.getLparam());
        }
    }

    /**
     * Paired with cmdMode17. Only lparam 0 is acted on: the first short sets undo and the second
     * sets redo, and any non-zero value enables the button. For example, first 3 and second 0
     * enables undo and disables redo.
     */
    class HotswapToggleListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            ShortPairCmd shortPairCmd = new ShortPairCmd(bean);
            switch (bean.getLparam()) {
            case 0x0:
                if (shortPairCmd.first == 0) {
                    setUndoEnabled(false);
                } else {
                    setUndoEnabled(true);
                }
                if (shortPairCmd.second == 0) {
                    setRedoEnabled(false);
                } else {
                    setRedoEnabled(true);
                }
                break;
            }
        }
    }

    /**
     * Paired with cmdMode32769. It reads lparam and discards it, so nothing changes.
     */
    class NoOpListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            bean.getLparam();
        }
    }

    /**
     * lparam goes straight to native option 14. The log says ON for any positive value, but zero
     * and negative values are passed on unchanged.
     */
    class MouseEventListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            LOG.debug("WBRoot::MouseEvent " + ((bean.getLparam() > 0) ? "ON" : "OFF"));
            JNILib.nativeSetOption(14, bean.getLparam());
        }
    }

    /**
     * lparam goes straight to native option 15, just as the mouse listener does for option 14.
     */
    class KeyboardEventListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            LOG.debug("WBRoot::KeyboardEvent " + ((bean.getLparam() > 0) ? "ON" : "OFF"));
            JNILib.nativeSetOption(15, bean.getLparam());
        }
    }

    /**
     * Paired with the DoRun hotswap key. When featureMust is 2 it turns annotation on and sends
     * the auto-clear setting; otherwise it sends message 606 to the whiteboard view's handler.
     */
    class ShowToolbarListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            PluginFeatures feature = new PluginFeatures(bean);

            if (2 == feature.featureMust) {
                whiteboardView.setAnnoState(true);
                whiteboardView.sendAutoClearSetting();
            } else {
                whiteboardView.getHandler().sendEmptyMessage(606);
            }
        }
    }

    /**
     * Paired with the check-auth hotswap key. When featureMust is 2 the whiteboard sends DoRun,
     * the key ShowToolbarListener is paired with. Otherwise a featureOpt of 132 sends message 605,
     * and any other value sends 602.
     */
    class HotswapRunListener implements CmdListener {
        @Override
        public void onCommand(SessionCmdBean bean) {
            PluginFeatures feature = new PluginFeatures(bean);

            if (2 == feature.featureMust) {
                /** Send 'DoRun' command **/
                whiteboardView.sendPluginHotswap(PluginHotswapType.PLUGIN_HOTSWAP_DO_RUN.ordinal());
            } else if (132 != feature.featureOpt) {
                whiteboardView.getHandler().sendEmptyMessage(602);
            } else {
                whiteboardView.getHandler().sendEmptyMessage(605);
            }
        }
    }

    /**
     * Only message type 1 is acted on. It sends 604 to the handler set in setHandler, not to the
     * whiteboard view's handler.
     */
    class SessionDataListener implements DataListener {
        @Override
        public void onData(SessionDataBean bean) {
            switch (bean.getMsgType()) {
            case 1:
                handler.sendEmptyMessage(604);
                break;
            }
        }
    }

    /**
     * Each call creates new listener instances. serverInfo must already be set by attach, because
     * the type check reads it. A null receiver does nothing.
     */
    public void registerCommands(CmdMessageReceiver messageReceiver) {
        if (messageReceiver != null) {
            messageReceiver.addListener(cmdHotswapCheckAuth, new HotswapRunListener());
            messageReceiver.addListener(cmdHotswapDoRun, new ShowToolbarListener());
            messageReceiver.addListener(cmdBase, new SwitchModeListener());
            messageReceiver.addListener(cmdMode32768, new SwitchModeAckListener());
            messageReceiver.addListener(cmdMode17, new HotswapToggleListener());
            messageReceiver.addListener(cmdMode32769, new NoOpListener());
            messageReceiver.addListener(cmdMode16, new ToolbarStateListener());
            messageReceiver.addListener(cmdMode32784, new PageAckListener());
            messageReceiver.addListener(cmdMode32785, new UnRedoAckListener());
            messageReceiver.addListener(cmdMode32787, new ClearAllListener());
            messageReceiver.addListener(cmdMode32786, new SaveListener());
            /** Mouse and keyboard options are skipped for server type 5 **/
            if (5 != serverInfo.getType()) {
                messageReceiver.addListener(cmdMouseOption, new MouseEventListener());
                messageReceiver.addListener(cmdKeyboardOption, new KeyboardEventListener());
            }
        }
    }

    /**
     * Removes the key that registerDataListener adds; a null receiver is ignored.
     */
    public void unregisterDataListener(DataMessageReceiver dataMessageReceiver) {
        if (dataMessageReceiver != null) {
            dataMessageReceiver.removeListener(cmdDataKey);
        }
    }

    /**
     * The change is posted rather than made directly, so it takes effect only when the handler
     * runs it.
     */
    public void setToolbarState(Boolean state) {
        handler.post(new ToolbarStateRunnable(this, state));
    }

    /**
     * Like setRedoEnabled, this needs the handler to be set; the button changes only after the
     * runnable runs.
     */
    public void setUndoEnabled(boolean enabled) {
        handler.post(new UndoEnabledRunnable(this, enabled));
    }

    public void setRedoEnabled(boolean enabled) {
        handler.post(new RedoEnabledRunnable(this, enabled));
    }

    /**
     * Reads the enabled flags straight from the buttons, so both buttons must exist in the
     * inflated layout.
     */
    public void saveState(Bundle bundle) {
        boolean isRedoEnable, isUndoEnable;
        isRedoEnable = rootView.findViewById(R.id.wb_toolbar_redo).isEnabled();
        isUndoEnable = rootView.findViewById(R.id.wb_toolbar_undo).isEnabled();

        bundle.putBoolean("isRedoEnable", isRedoEnable);
        bundle.putBoolean("isUndoEnable", isUndoEnable);

        whiteboardView.saveState(bundle);
    }

    /**
     * The whiteboard view is restored first, then the button states are posted. A missing key
     * reads as false, which leaves that button disabled.
     */
    public void restoreState(Bundle savedInstanceState) {
        whiteboardView.restoreState(savedInstanceState);

        boolean isRedoEnable, isUndoEnable;
        isRedoEnable = savedInstanceState.getBoolean("isRedoEnable");
        isUndoEnable = savedInstanceState.getBoolean("isUndoEnable");

        setRedoEnabled(isRedoEnable);
        setUndoEnabled(isUndoEnable);
    }

    /**
     * Registers a new SessionDataListener under the single data key; a null receiver is ignored.
     */
    public void registerDataListener(DataMessageReceiver dataMessageReceiver) {
        if (dataMessageReceiver != null) {
            dataMessageReceiver.addListener(cmdDataKey, new SessionDataListener());
        }
    }
}
