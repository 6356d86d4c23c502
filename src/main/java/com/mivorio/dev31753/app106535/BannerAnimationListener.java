package com.mivorio.dev31753.app106535;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the banner when its slide-out ends, so it does not snap back into place. Holds the view
 * weakly, like AnimationStarter.
 */
final class BannerAnimationListener implements Animation.AnimationListener
{
    private final WeakReference viewRef;

    public BannerAnimationListener(View view)
    {
        viewRef = new WeakReference(view);
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        View view = (View) viewRef.get();
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
}
