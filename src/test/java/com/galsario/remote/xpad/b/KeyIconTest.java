package com.galsario.remote.xpad.b;

import static org.junit.Assert.assertEquals;

import com.galsario.remote.xpad.profile.dao.EventCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A button without an icon of its own shows the icon of its key: iconFor looks it up through
 * ranges of EventCode's order.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyIconTest {

    @Test
    public void everyKeyInTheTablesGetsItsIcon() {
        KeyIcon[][] tables = { KeyIcon.letterKeys, KeyIcon.digitKeys, KeyIcon.functionKeys, KeyIcon.arrowKeys,
                KeyIcon.specialKeys, KeyIcon.mouseButtons };
        for (KeyIcon[] table : tables) {
            for (KeyIcon key : table) {
                assertEquals(key.eventCode.name(), key.iconRes, KeyIcon.iconFor(key.eventCode));
            }
        }
        assertEquals(0, KeyIcon.iconFor(EventCode.MOUSE_WHEEL));
    }
}
