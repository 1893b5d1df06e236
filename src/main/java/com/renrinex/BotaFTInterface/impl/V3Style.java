package com.renrinex.BotaFTInterface.impl;

import java.awt.Dimension;

/**
 * Style for software versions before 5, with the smaller screen.
 */
public class V3Style extends Style {

	@Override
	public int getHorizontalSpacing() {
		return 8;
	}

	@Override
	public int getSmallHorizontalSpacing() {
		return 4;
	}

	@Override
	public int getVerticalSpacing() {
		return 6;
	}

	@Override
	public Dimension getSmallInputFieldSize() {
		return new Dimension(80, 24);
	}
}
