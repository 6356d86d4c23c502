/*
 * A TextView that always reports itself focused and passes on only focus-gained events, so
 * TextView behaviour tied to focus, such as marquee scrolling when the layout asks for it, keeps
 * running after focus or window focus is lost.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context)
	{
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		if (focused == true)
		{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if (focused == true)
		{
			super.onWindowFocusChanged(focused);
		}
	}

	@Override
	public boolean isFocused()
	{
		// Makes TextView act as focused however the real focus is set.
		return true;
	}
}
