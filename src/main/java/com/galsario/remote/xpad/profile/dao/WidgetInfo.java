/*
 * Base for every on-screen widget. It adds to DeviceInfo a name, a title, an integer system-info
 * value, a size, four margins with a gravity, and four drawable names for the up and down states
 * of foreground and background. The copy constructor first copies the repeat policy and actions
 * through DeviceInfo, then every field declared here. Subclasses build on it and report their own
 * DeviceType.
 */
package com.galsario.remote.xpad.profile.dao;

public abstract class WidgetInfo extends DeviceInfo {
	private static final long serialVersionUID = 3466641195462493220L;
	private String mName;
	private String mTitle;
	private int mSystemInfo;
	
	private int nWidth;
	private int nHeight;
	private int nMarginLeft;
	private int nMarginRight;
	private int nMarginTop;
	private int nMarginBottom;
	/**
	 * Starts as LEFT_TOP; a copy takes the source's gravity.
	 */
	private LayoutGravity eGravity = LayoutGravity.LEFT_TOP;
	
	/**
	 * Drawable names stay null until set through a setter or setSkin.
	 */
	private String mBackgroundDown;
	private String mBackgroundUp;
	private String mForegroundDown;
	private String mForegroundUp;
	
	public WidgetInfo(WidgetInfo info){
		super(info);
		
		mName = info.getName();
		mTitle = info.getTitle();
		mSystemInfo = info.getSystemInfo();

		eGravity = info.getGravity();
		nMarginLeft = info.getMarginLeft();
		nMarginTop = info.getMarginTop();
		nMarginBottom = info.getMarginBottom();
		nMarginRight = info.getMarginRight();
		
		mBackgroundDown = info.getBackgroundDown();
		mBackgroundUp = info.getBackgroundUp();
		mForegroundDown = info.getForegroundDown();
		mForegroundUp = info.getForegroundUp();
		
		nWidth = info.getWidth();
		nHeight = info.getHeight();
	}
	
	public String getBackgroundDown() {
		return mBackgroundDown;
	} 
	
	public String getBackgroundUp() {
		return mBackgroundUp;
	}
	
	public String getForegroundDown() {
		return mForegroundDown;
	}
	
	public String getForegroundUp() {
		return mForegroundUp;
	}
	
	public LayoutGravity getGravity(){
		return eGravity;
	}
	
	public int getHeight(){
		return nHeight;
	}
	
	public int getMarginBottom() {
		return nMarginBottom;
	}

	public int getMarginLeft() {
		return nMarginLeft;
	}

	public int getMarginRight() {
		return nMarginRight;
	}

	public int getMarginTop() {
		return nMarginTop;
	}
	
	public String getName(){
		return mName;
	}
	
	public int getSystemInfo(){
		return this.mSystemInfo;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getWidth(){
		return nWidth;
	}
	
	public void setBackgroundDown(String drawableId) {
		this.mBackgroundDown = drawableId;
	}
	
	public void setBackgroundUp(String drawableId) {
		this.mBackgroundUp = drawableId;
	}
	
	public void setForegroundDown(String drawableId) {
		this.mForegroundDown = drawableId;
	}
	
	public void setForegroundUp(String drawableId) {
		this.mForegroundUp = drawableId;
	}
	
	public void setGravity(LayoutGravity eGravity){
		this.eGravity = eGravity;
	}
	
	public void setHeight(int nHeight){
		this.nHeight = nHeight;
	}
	
	/**
	 * Argument order is left, right, top, bottom.
	 */
	public void setLayout(int nMarginLeft, int nMarginRight, int nMarginTop, int nMarginBottom) {
		this.nMarginLeft = nMarginLeft;
		this.nMarginRight = nMarginRight;
		this.nMarginTop = nMarginTop;
		this.nMarginBottom = nMarginBottom;
	}
	
	public void setMarginBottom(int nMarginBottom) {
		this.nMarginBottom = nMarginBottom;
	}

	public void setMarginLeft(int nMarginLeft) {
		this.nMarginLeft = nMarginLeft;
	}

	public void setMarginRight(int nMarginRight) {
		this.nMarginRight = nMarginRight;
	}

	public void setMarginTop(int nMarginTop) {
		this.nMarginTop = nMarginTop;
	}
	
	public void setName(String mName){
		this.mName = mName;
	}
	
	/**
	 * Sets only the left and top margins; right and bottom keep their values.
	 */
	public void setPosition(int nMarginLeft, int nMarginTop) {
		this.nMarginLeft = nMarginLeft;
		this.nMarginTop = nMarginTop;
	}
	
	public void setSize(int nWidth, int nHeight){
		this.nWidth = nWidth;
		this.nHeight = nHeight;
	}

	/**
	 * Returns this same instance.
	 */
	public final WidgetInfo getWidget(){
		return WidgetInfo.this;
	}
	
	/**
	 * Arguments come foreground first, up before down: up FG, down FG, up BG, down BG. Swapping
	 * them silently mixes the states.
	 */
	public void setSkin(String upFG, String downFG, String upBG, String downBG){
		mBackgroundUp = upBG;
		mForegroundUp = upFG;
		mBackgroundDown = downBG;
		mForegroundDown = downFG;
	}
	
	public void setSystemInfo(int info){
		this.mSystemInfo = info;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setWidth(int nWidth){
		this.nWidth = nWidth;
	}
	
	/**
	 * Square size: setSize(48) stores width 48 and height 48.
	 */
	public void setSize(int size){
		setSize(size, size);
	}
	
	public WidgetInfo(){		
	}
}
