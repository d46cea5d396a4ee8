/*
 * Read-only List view over an int array, used for color values and icon ids. Its get does not
 * throw on a bad index.
 */
package com.galsario.remote.whiteboard.pen.menu;

import java.util.AbstractList;

class IntArrayList extends AbstractList<Integer> {
    final RadioMenu radioMenu;
    final int[] colors;

    IntArrayList(RadioMenu radioMenu, int[] ints) {
       super();
       this.radioMenu = radioMenu;
       colors = ints;
    }

    @Override
    public int size() {
       return colors.length;
    }

    @Override
    public Integer get(int i) {
       // colors[0] is read before colors[i], so a bad index returns the first element. An empty
       // array throws at colors[0] and leaves 0. Either failure is logged.
       Integer result = 0;
       // Falls back to the first element when the index is out of range
       try {
          result = colors[0];
          result = colors[i];
       } catch (Exception e) {
          RadioMenu.logger.warn("BaseTableRadioGroup:: upgrade? GetList:" + e.toString());
       }
       return result;
    }
 }
