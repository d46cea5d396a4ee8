/*
 * Base for pen menus that keep a selected index in a RadioGroup and store it in SharedPreferences.
 * Subclasses supply binding, saving, loading, refreshing and the selected icon. The base finds
 * button ids by tag, checks index ranges and wraps tables in lists whose get falls back to the
 * first element. CheckListener and SafeArrayList are inner classes, so each instance belongs to
 * one menu.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RadioMenu {

    /**
     * Static and package-visible so that IntArrayList can log through it.
     */
    static final Logger logger = LoggerFactory.getLogger("ST-WB");
    protected Resources resources;
    protected RadioGroup radioGroup;
    protected String prefKey;
    /**
     * Index used when preferences hold no value or hold one outside the table.
     */
    protected int defaultIndex = 0;
    /**
     * Index into the subclass's color table; check listeners and load write it.
     */
    protected int selectedIndex;

    public RadioMenu(Resources resources, String prefKey, int defaultIndex) {
        this.resources = resources;
        this.prefKey = prefKey;
        this.defaultIndex = defaultIndex;
    }

    /**
     * Searches depth first through the group and any nested view groups for the first RadioButton
     * whose tag string equals tagValue, and returns its id. It returns 0 for a null group, an
     * empty tag or no match. A nested result stops the search only when it is positive.
     */
    protected int findIdByTag(ViewGroup group, String tagValue) {
        int listId = 0;

        if (group == null || TextUtils.isEmpty(tagValue)) return 0;

        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RadioButton) {
                if (v.getTag() != null && tagValue.equals(v.getTag().toString())) {
                    listId = v.getId();
                    break;
                }
            } else if (v instanceof ViewGroup) {
                listId = findIdByTag((ViewGroup) v, tagValue);
                if (listId > 0) break;
            }
        }

        if (listId == 0)
            logger.info("PenMenu::getRadioBtnIdByTag failed, maybe groupView has another ViewGroup");

        return listId;
    }

    public List<Integer> toIntList(final int[] colors) {
        return new IntArrayList(this, colors);
    }

    protected boolean isIndexOutOfBounds(int listSize, int index) {
        // True for an empty list or for an index below zero or at or past the end; with size 5,
        // indexes 0 to 4 pass while 5 and -1 fail.
        boolean result = listSize <= 0;
        result = result || index >= listSize;
        result = result || index < 0;
        if (result) {
            if (logger.isDebugEnabled())
                logger.debug("BaseTableRadioGroup:: index upgrade? isIndexOutOfBounds");
        }
        return result;
    }

    public abstract void save(SharedPreferences prefs);

    public abstract void load(SharedPreferences prefs, Shape model);

    public abstract void bind(RadioGroup group, Shape model, WBMenuPreview preview,
            BaseToolMenu menu);

    public abstract void refresh(BaseToolMenu menu);

    public abstract int getSelectedValue();

    /**
     * Stores the shape and preview given at construction; each subclass implements
     * onCheckedChanged.
     */
    protected abstract class CheckListener implements RadioGroup.OnCheckedChangeListener {

        private Shape model;
        private WBMenuPreview preview;

        public CheckListener(Shape model, WBMenuPreview preview) {
            this.model = model;
            this.preview = preview;
        }
    }

    /**
     * ArrayList copy whose get logs errors instead of throwing, so an index beyond a shorter
     * resource table still resolves to an entry.
     */
    public class SafeArrayList<E> extends ArrayList<E> {

        public SafeArrayList(Collection<? extends E> c) {
            super(c);
        }

        @Override
        public E get(int index) {
            E obj = null;
            // Falls back to the first element when the index is out of range
            try {
                // On an empty list this first read throws, so get returns null.
                obj = super.get(0);
                obj = super.get(index);
            } catch (IndexOutOfBoundsException e) {
                logger.warn("BaseTableRadioGroup:: upgrade? GetList:" + e.toString());
            } catch (Exception e) {
                logger.warn("BaseTableRadioGroup:: GetList:" + e.toString());
            }
            return obj;
        }
    }

}
