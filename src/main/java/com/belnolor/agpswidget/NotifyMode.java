/*
 * Three notification modes with fixed values 0, 1 and 2, compared against the stored notification
 * type in AGpsUpdateService.
 */
package com.belnolor.agpswidget;

public enum NotifyMode {
	StatusBar(0), 
	ToastMessage(1), 
	None(2);
	
	private final int value ;
	
	NotifyMode(int value) {
		this.value = value;
	}
	
	public int getValue() { 
		return value; 
	}
}
