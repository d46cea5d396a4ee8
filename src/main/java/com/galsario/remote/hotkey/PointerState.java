/*
 * Single shared observable pointer position. setPosition notifies observers only when the point
 * differs from the stored one or switches between null and non-null. notifyPosition always
 * notifies, and clearPosition is setPosition(null).
 */
package com.galsario.remote.hotkey;

import android.graphics.PointF;

import java.util.Observable;

public class PointerState extends Observable {
	private PointF position = new PointF();
	private static PointerState instance;
	
	private PointerState(){
	}
	
	public synchronized static PointerState getInstance(){
		if ( instance == null )
			instance = new PointerState();

		return instance;
	}
	
	public void setPosition(PointF position){		
		if ( this.position == null && position!=null || this.position != null && position == null )
			setChanged();
		
		// Coordinates are compared by value, so a new PointF with the same x and y triggers no
		// notification.
		if ( position != null && this.position != null && (this.position.x != position.x || this.position.y != position.y) )
			setChanged();
		
		this.position = position;
		notifyObservers(this.position);
	}

	public void notifyPosition(){
		setChanged();
		notifyObservers(this.position);
	}
	
	public PointF getPosition() {
		return position;
	}
	
	public void clearPosition(){
		setPosition(null);
	}
}
