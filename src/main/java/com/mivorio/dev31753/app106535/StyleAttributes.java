package com.mivorio.dev31753.app106535;

/** The styleable attribute arrays the custom views read. */
final class StyleAttributes
{
	/** Index 0: the animation duration in ms. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
