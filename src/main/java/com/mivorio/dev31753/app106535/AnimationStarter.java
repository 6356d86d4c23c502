package com.mivorio.dev31753.app106535;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Delayed job that starts an animation on a view held only weakly, so the pending post does not
 * keep the view alive. It does nothing if the view was collected, the animation is null, or the
 * view is GONE.
 */
final class AnimationStarter implements Runnable
{
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = (View) viewRef.get();
        Animation anim = animation;

        if (view != null && anim != null && view.getVisibility() != View.GONE)
        {
            view.startAnimation(anim);
        }
    }
}
