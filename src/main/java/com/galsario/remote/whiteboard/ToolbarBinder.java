/*
 * Wires each whiteboard toolbar button in a container view to a tool object that handles its
 * clicks, and keeps two lookups: view id to tool, and a short tool name to view id. The
 * constructor binds every button first and then registers six names, so a name lookup goes through
 * both maps to reach a tool. The eraser button also gets a touch listener fed by a gesture host.
 * The laser button is wired to a different click handler when the context reports the laser as
 * unsupported. Both maps are built once and only read afterwards.
 */
package com.galsario.remote.whiteboard;

import android.view.View;
import android.widget.ImageView;

import app.gesture.ContextHost;

import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.whiteboard.tool.AbstractTool;
import com.galsario.remote.whiteboard.tool.ClearAllTool;
import com.galsario.remote.whiteboard.tool.ClearTool;
import com.galsario.remote.whiteboard.tool.EraserTool;
import com.galsario.remote.whiteboard.tool.FlagTool;
import com.galsario.remote.whiteboard.tool.HighlightTool;
import com.galsario.remote.whiteboard.tool.ImageTool;
import com.galsario.remote.whiteboard.tool.LaserTool;
import com.galsario.remote.whiteboard.tool.LockTool;
import com.galsario.remote.whiteboard.tool.MessageTool;
import com.galsario.remote.whiteboard.tool.NoteTool;
import com.galsario.remote.whiteboard.tool.PenTool;
import com.galsario.remote.whiteboard.tool.RectTool;
import com.galsario.remote.whiteboard.tool.RedoTool;
import com.galsario.remote.whiteboard.tool.RefreshTool;
import com.galsario.remote.whiteboard.tool.ResetViewTool;
import com.galsario.remote.whiteboard.tool.SelectTool;
import com.galsario.remote.whiteboard.tool.ShapeTool;
import com.galsario.remote.whiteboard.tool.TextTool;
import com.galsario.remote.whiteboard.tool.ToggleTool;
import com.galsario.remote.whiteboard.tool.UndoTool;
import com.galsario.remote.whiteboard.tool.ZoomInTool;
import com.galsario.remote.whiteboard.tool.ZoomOutTool;

import java.util.HashMap;

import jp.co.soliton.securedesktop.client.R;

public class ToolbarBinder {
    /**
     * Keyed by the Android view id of each bound button. It holds every tool created in
     * bindToolbarButtons, including the laser tool even when the laser button's clicks go
     * elsewhere.
     */
    private HashMap<Integer, AbstractTool> listeners;
    /**
     * Maps the six names registered in registerToolIds to view ids; any other name has no entry.
     */
    private HashMap<String, Integer> toolIds;

    /**
     * Binding runs before name registration, so toolIds is still null while buttons are wired and
     * name lookups only work after the constructor returns.
     */
    public ToolbarBinder(View container, WhiteboardContext context) {
        super();

        bindToolbarButtons(container, context);
        registerToolIds();
    }

    /**
     * Returns null for an id that was not bound here.
     */
    public AbstractTool getListener(int id) {
        return listeners.get(id);
    }

    /**
     * The name must be one of the registered keys: for an unknown name the map returns null, and
     * unboxing it to int throws NullPointerException.
     */
    public int getToolId(String name) {
        return toolIds.get(name);
    }

    /**
     * Resolves the name to a view id and then to a tool; for example "eraser" gives
     * R.id.wb_toolbar_eraser and then the tool bound on that button. The same NullPointerException
     * occurs for an unregistered name.
     */
    public AbstractTool getListenerByName(String name) {
        int toolId = toolIds.get(name);
        return listeners.get(toolId);
    }

    /**
     * The null check makes a repeated call a no-op, so the map is built only once.
     */
    private void registerToolIds() {
        if (toolIds != null) {
            return;
        }

        toolIds = new HashMap<String, Integer>();
        // Every id registered here is also bound in bindToolbarButtons, so a registered name
        // resolves to a non-null tool.
        toolIds.put("pen",         R.id.wb_toolbar_pen);
        toolIds.put("highlighter", R.id.wb_toolbar_highlighter);
        toolIds.put("shapes",      R.id.wb_toolbar_shape);
        toolIds.put("text",        R.id.wb_toolbar_text);
        toolIds.put("eraser",      R.id.wb_toolbar_eraser);
        toolIds.put("laser",       R.id.wb_toolbar_laser);
    }

    /**
     * Looks up each button in the container, creates a new tool with the shared whiteboard
     * context, stores it under the button's id and sets it as the click listener. Every id looked
     * up must exist in the container's hierarchy, or findViewById returns null and getId fails.
     * Buttons that use the same tool class, such as the two snapshot buttons and the two gallery
     * buttons, still get separate instances.
     */
    private void bindToolbarButtons(View container, WhiteboardContext context) {
        // Guard so a second call cannot replace listeners already attached to the views.
        if (listeners != null) {
            return;
        }

        listeners = new HashMap<Integer, AbstractTool>();

        View view;

        // minimize toolbar
        view = container.findViewById(R.id.wb_toolbar_minimize);
        RedoTool minimizeTool = new RedoTool(context);
        listeners.put(view.getId(), minimizeTool);
        view.setOnClickListener(minimizeTool);

        // flipchart
        view = container.findViewById(R.id.wb_toolbar_flipchart);
        ClearTool clearTool = new ClearTool(context);
        listeners.put(view.getId(), clearTool);
        view.setOnClickListener(clearTool);

        // snapshot
        view = container.findViewById(R.id.wb_toolbar_snapshot);
        ClearAllTool clearAllTool = new ClearAllTool(context);
        listeners.put(view.getId(), clearAllTool);
        view.setOnClickListener(clearAllTool);

        // close gallery edit
        view = container.findViewById(R.id.wb_toolbar_close_gallery_edit);
        ToggleTool closeGalleryEditTool = new ToggleTool(context);
        listeners.put(view.getId(), closeGalleryEditTool);
        view.setOnClickListener(closeGalleryEditTool);

        // save gallery edit
        view = container.findViewById(R.id.wb_toolbar_save_gallery_edit);
        RefreshTool saveGalleryEditTool = new RefreshTool(context);
        listeners.put(view.getId(), saveGalleryEditTool);
        view.setOnClickListener(saveGalleryEditTool);

        // gallery
        view = container.findViewById(R.id.wb_toolbar_gallery);
        LockTool galleryTool = new LockTool(context);
        listeners.put(view.getId(), galleryTool);
        view.setOnClickListener(galleryTool);

        // pen
        view = container.findViewById(R.id.wb_toolbar_pen);
        RectTool penTool = new RectTool(context);
        listeners.put(view.getId(), penTool);
        view.setOnClickListener(penTool);

        // highlighter
        view = container.findViewById(R.id.wb_toolbar_highlighter);
        HighlightTool highlighterTool = new HighlightTool(context);
        listeners.put(view.getId(), highlighterTool);
        view.setOnClickListener(highlighterTool);

        // shape
        view = container.findViewById(R.id.wb_toolbar_shape);
        ShapeTool shapeTool = new ShapeTool(context);
        listeners.put(view.getId(), shapeTool);
        view.setOnClickListener(shapeTool);

        // text
        view = container.findViewById(R.id.wb_toolbar_text);
        ImageTool textTool = new ImageTool(context);
        listeners.put(view.getId(), textTool);
        view.setOnClickListener(textTool);

        // eraser
        view = container.findViewById(R.id.wb_toolbar_eraser);
        PenTool eraserTool = new PenTool(context);
        listeners.put(view.getId(), eraserTool);
        view.setOnClickListener(eraserTool);
        
        // the eraser button also handles gestures through its own touch listener
        ContextHost contextHost = new ContextHost(view.getContext());
        contextHost.addListener(new WhiteboardGestureListener(this, context));
        contextHost.addListener(new SingleTapListener(this, view));
        view.setOnTouchListener(new WhiteboardTouchListener(this, contextHost));

        // laser
        view = container.findViewById(R.id.wb_toolbar_laser);
        // The tool is created and mapped even when the laser is unsupported, so getListener and
        // getListenerByName("laser") still return it.
        LaserTool laserTool = new LaserTool(context);
        listeners.put(view.getId(), laserTool);
        if (context.isToolSupported("laser")) {
            view.setOnClickListener(laserTool);
        } else {
            // laser unavailable: show the disabled icon and use a separate click handler
            ((ImageView) view).setImageResource(R.drawable.wb_toolbar_laser_disable);
            // The app configuration decides whether the unsupported button is also disabled. While
            // it stays enabled, clicks go to the ToolbarClickListener set below instead of the
            // laser tool.
            if (AppConfig.shouldDisableUnsupportedTools()) {
                view.setEnabled(false);
            }
            view.setOnClickListener(new ToolbarClickListener(this, context));
        }

        // undo
        view = container.findViewById(R.id.wb_toolbar_undo);
        NoteTool undoTool = new NoteTool(context);
        listeners.put(view.getId(), undoTool);
        view.setOnClickListener(undoTool);

        // redo
        view = container.findViewById(R.id.wb_toolbar_redo);
        EraserTool redoTool = new EraserTool(context);
        listeners.put(view.getId(), redoTool);
        view.setOnClickListener(redoTool);

        // page navigation
        view = container.findViewById(R.id.wb_toolbar_pageNavigation);
        ResetViewTool pageNavigationTool = new ResetViewTool(context);
        listeners.put(view.getId(), pageNavigationTool);
        view.setOnClickListener(pageNavigationTool);

        // screen effect
        view = container.findViewById(R.id.wb_toolbar_screenEffect);
        SelectTool screenEffectTool = new SelectTool(context);
        listeners.put(view.getId(), screenEffectTool);
        view.setOnClickListener(screenEffectTool);

        // setting
        view = container.findViewById(R.id.wb_toolbar_setting);
        TextTool settingTool = new TextTool(context);
        listeners.put(view.getId(), settingTool);
        view.setOnClickListener(settingTool);

        // exit
        view = container.findViewById(R.id.wb_toolbar_exit);
        MessageTool exitTool = new MessageTool(context);
        listeners.put(view.getId(), exitTool);
        view.setOnClickListener(exitTool);

        // maximize toolbar
        view = container.findViewById(R.id.wb_minimizedToolbar_maximize);
        UndoTool maximizeTool = new UndoTool(context);
        listeners.put(view.getId(), maximizeTool);
        view.setOnClickListener(maximizeTool);

        // flipchart list switch
        view = container.findViewById(R.id.wb_flipchart_list_switch);
        FlagTool flipchartListSwitchTool = new FlagTool(context);
        listeners.put(view.getId(), flipchartListSwitchTool);
        view.setOnClickListener(flipchartListSwitchTool);

        // flipchart pre page navigation
        view = container.findViewById(R.id.wb_nav_pre_page);
        ZoomOutTool prePageTool = new ZoomOutTool(context);
        listeners.put(view.getId(), prePageTool);
        view.setOnClickListener(prePageTool);

        // flipchart next page navigation
        view = container.findViewById(R.id.wb_nav_next_page);
        ZoomInTool nextPageTool = new ZoomInTool(context);
        listeners.put(view.getId(), nextPageTool);
        view.setOnClickListener(nextPageTool);

        // leave readonly gallery
        view = container.findViewById(R.id.wb_gallery_readonly_exit);
        // A separate ToggleTool instance from the one on the gallery-edit close button; each
        // button owns its own tool object.
        ToggleTool readonlyExitTool = new ToggleTool(context);
        listeners.put(view.getId(), readonlyExitTool);
        view.setOnClickListener(readonlyExitTool);

        // readonly gallery snapshot
        view = container.findViewById(R.id.wb_gallery_readonly_snapshot);
        ClearAllTool readonlySnapshotTool = new ClearAllTool(context);
        listeners.put(view.getId(), readonlySnapshotTool);
        view.setOnClickListener(readonlySnapshotTool);

        // readonly gallery
        view = container.findViewById(R.id.wb_gallery_readonly_gallery);
        LockTool readonlyGalleryTool = new LockTool(context);
        listeners.put(view.getId(), readonlyGalleryTool);
        view.setOnClickListener(readonlyGalleryTool);
    }
}
