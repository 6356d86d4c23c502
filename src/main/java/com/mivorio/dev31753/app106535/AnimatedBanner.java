/*
 * Base for ad banners that subclasses describe by a layout id, a ViewStub id and an availability
 * check. A banner is shown either by inflating it into the activity's ViewStub (showIn) or by
 * inflating it with createView and adding it to a container (showAnimated). In portrait,
 * showAnimated also schedules a slide-out after 20 seconds. Both paths call the subclass's
 * onInflated on the new view, but only showIn uses its result, hiding the stub when it is false.
 * The onShown, onHidden and onDismissed hooks are empty here for subclasses to override.
 */
package com.mivorio.dev31753.app106535;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner
{

    BannerHost host;
    boolean shown = false;

    /**
     * Создаёт представление баннера из разметки {@link #getLayoutId()}.
     * @param layoutInflater Инициализатор разметки.
     * @return Разметка или <code>null</code>.
     */
    public View createView(LayoutInflater layoutInflater)
    {
        final int layoutId = getLayoutId();

        View adBanner = null;

        if (isAvailable() && layoutInflater != null)
        {
            // Inflated with a null parent, so the layout params declared on the root in XML are
            // not applied until a caller adds the view to a container.
            adBanner = layoutInflater.inflate(layoutId, null);

            if (adBanner != null)
            {
                // The view is returned whatever onInflated reports.
                onInflated(adBanner);
            }
        }

        return adBanner;
    }

    /**
     * Вызывается, когда рекламная разметка заполнена, обычно через {@link #createView(LayoutInflater)}.
     * @param view Созданная рекламная разметка.
     * @return <code>true</code>, если преобразования выполнены успешно и баннер
     *  можно показать; <code>false</code>, если баннер показывать не следует.
     */
    protected abstract boolean onInflated(View view);

    /**
     * Возвращает идентификатор ресурса разметки для баннера.
     */
    protected abstract int getLayoutId();

    protected void onShown(Activity adsActivity)
    {
    }

    protected void onHidden(Activity adsActivity)
    {
    }

    /**
     * Возвращает <code>true</code>, если баннер можно показать.
     */
    protected abstract boolean isAvailable();

    protected abstract int getStubId();

    /**
     * Разворачивает баннер в ViewStub активности; если показать баннер нельзя, заглушка скрывается.
     */
    public boolean showIn(Activity activity)
    {
        if(isAvailable() && activity!=null)
        {
            ViewStub viewStub = (ViewStub)activity.findViewById(getStubId());
            if(activity==null||viewStub==null)
            {
                return false;
            }
            else
            {
                boolean flag = false;
                // An offline device skips inflation entirely, which leaves flag false so the stub
                // is hidden below.
                if(ConnectivityChecker.isConnected(activity))
                {
                    float screenDensity = 1.0F;
                    if(activity != null)
                    {
                        android.util.DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
                        screenDensity = displaymetrics.density;
                    }
                    // Converts 50 dp to pixels with rounding: density 2.0 gives 100.5, which
                    // truncates to 100; density 1.5 gives 75.5, which becomes 75.
                    int adViewHeight = (int)((screenDensity * 50F) + 0.5F);
                    viewStub.setLayoutResource(getLayoutId());
                    viewStub.setInflatedId(-1);
                    View adBannerView = viewStub.inflate();
                    if(adBannerView != null)
                    {
                        if(adViewHeight>0)
                        {
                            adBannerView.setMinimumHeight(adViewHeight);
                        }
                        flag = onInflated(adBannerView);
                    }
                }
                // Hiding happens only here, after a stub was found; an unavailable banner or a
                // null activity returns false above and leaves the stub untouched.
                if(!flag)
                {
                    viewStub.setVisibility(View.GONE);
                }
                return flag;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Добавляет баннер в контейнер и через 20 секунд уводит его за нижний или верхний край.
     */
    public boolean showAnimated(Activity activity, ViewGroup root, AdPosition adPosition)
    {
        boolean flag = false;
        if(activity!=null&&root!=null)
        {
            View adBanner = createView(activity.getLayoutInflater());
            if(adBanner!=null)
            {
                // Added with the container's default layout params, because the view was inflated
                // without a parent.
                root.addView(adBanner);
                Handler handler;
                TranslateAnimation translateanimation;
               switch(adPosition){
                   default:
                       break;
                   case DOWN:
                       if(OrientationChecker.isPortrait(activity)){
                           handler = new Handler();
                           // X stays at 0 while Y goes from 0 to 1F of the banner's own height, so
                           // over 500 ms the banner slides down out of its slot.
                           translateanimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, 1, 0, 1, 0, 1, 1F);
                           translateanimation.setDuration(500L);
                           translateanimation.setInterpolator(new AccelerateInterpolator(1F));
                           translateanimation.setAnimationListener(new BannerAnimationListener(adBanner));
                           // The slide starts 20000 ms later through AnimationStarter, which skips
                           // it if the banner has been collected or set to GONE by then.
                           handler.postDelayed(new AnimationStarter(adBanner, translateanimation), 20000L);
                       }
                       break;
                   case UP:
                       if(OrientationChecker.isPortrait(activity)){
                           handler = new Handler();
                           // Mirrors the DOWN case with an end Y of -1F, so the banner slides up
                           // by its own height.
                           translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, 1, 0, 1, 0, 1, -1F);
                           translateanimation.setDuration(500L);
                           translateanimation.setInterpolator(new AccelerateInterpolator(1F));
                           translateanimation.setAnimationListener(new BannerAnimationListener(adBanner));
                           handler.postDelayed(new AnimationStarter(adBanner, translateanimation), 20000L);
                       }
                       break;
                }
                // Returns true whenever the view was added, whether or not a slide-out was
                // scheduled; in landscape, or for any other position, the banner is only added.
                flag = true;
            }
        }
        return flag;
    }

    protected void onDismissed(Activity adsActivity)
    {
    }

}
