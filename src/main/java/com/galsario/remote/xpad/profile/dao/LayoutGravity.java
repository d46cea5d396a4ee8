package com.galsario.remote.xpad.profile.dao;

/**
 * Corner a widget's margins are measured from. The name is stored in profile XML.
 */
public enum LayoutGravity {
	LEFT_TOP
}
