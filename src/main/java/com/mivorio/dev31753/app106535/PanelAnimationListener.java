package com.mivorio.dev31753.app106535;

import android.view.animation.Animation;

/** The SlidingPanel's animation listener; the fade needs no work at its start, end or repeat. */
final class PanelAnimationListener implements Animation.AnimationListener
{
	PanelAnimationListener(SlidingPanel panel)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
