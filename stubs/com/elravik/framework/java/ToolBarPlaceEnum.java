// Stand-in for the plug-in framework's ToolBarPlaceEnum: where the channel's tool bar is shown.
package com.elravik.framework.java;

public enum ToolBarPlaceEnum {
	kToolBarTopLeftMid(3);

	private final int place;

	ToolBarPlaceEnum(int place) {
		this.place = place;
	}

	public int getPlace() {
		return place;
	}
}
