/*
 * One setting entry with a name, index, nesting level and an untyped value, all public fields.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class SettingItem implements Serializable {

	public String name = null;
	public int index = 0;
	public int level = 0;
	public Object value = null;

	public SettingItem() {
	}

	/**
	 * Flips a Boolean value, so true becomes false. A null value throws NullPointerException, and
	 * any other type throws ClassCastException.
	 */
	public void toggleValue() {
		this.value = !((Boolean) this.value).booleanValue();
	}

	public SettingItem(String name, int index, int level, Object value) {
		this.name = name;
		this.index = index;
		this.level = level;
		this.value = value;
	}
}
