package com.galsario.remote.bean;

/**
 * Screen size in pixels independent of orientation, with the system bar insets.
 * landscapeOrientation is the Configuration.orientation value of landscape.
 */
public class ScreenMetrics {
    public int landscapeOrientation;
    public int longSide;
    public int shortSide;
    public int topInset;
    public int bottomInset;
}
