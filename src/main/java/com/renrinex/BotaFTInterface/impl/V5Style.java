package com.renrinex.BotaFTInterface.impl;

import java.awt.Dimension;

/**
 * Style for software major version 5 and later, with the larger screen.
 */
public class V5Style extends Style {

	@Override
	public int getHorizontalSpacing() {
		return 10;
	}

	@Override
	public int getSmallHorizontalSpacing() {
		return 5;
	}

	@Override
	public int getVerticalSpacing() {
		return 10;
	}

	@Override
	public Dimension getSmallInputFieldSize() {
		return new Dimension(100, 30);
	}
}
