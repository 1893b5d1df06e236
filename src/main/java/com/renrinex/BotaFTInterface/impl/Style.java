package com.renrinex.BotaFTInterface.impl;

import java.awt.Dimension;

/**
 * Sizes and spacing of the views, picked by the robot software version: V5Style for major version
 * 5 and later, V3Style for the smaller screen of older versions.
 */
public abstract class Style {

	public abstract int getHorizontalSpacing();

	public abstract int getSmallHorizontalSpacing();

	public abstract int getVerticalSpacing();

	/**
	 * Size of the keypad-edited number fields and of the small combo boxes.
	 */
	public abstract Dimension getSmallInputFieldSize();
}
