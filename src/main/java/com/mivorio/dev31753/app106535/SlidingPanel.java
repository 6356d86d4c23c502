/*
 * A LinearLayout panel that toggle() switches between VISIBLE and GONE, playing a fade animation
 * only when it opens. The duration comes from the first styled attribute and defaults to 300 ms.
 * The open flag is saved as 1 or 0 in a SavedState and restored across recreation, and restoring
 * sets the visibility again without animating.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation animation = null;

	/**
	 * Built from this panel; toggle() never attaches it to the animation.
	 */
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	static class SavedState extends View.BaseSavedState
	{
		/**
		 * Holds 1 for open and 0 for closed.
		 */
		int panelState;

		private SavedState(Parcel in)
		{
			super(in);
			panelState = in.readInt();
		}

		/**
		 * The byte argument only picks this overload and is ignored.
		 */
		SavedState(Parcel in, byte unused)
		{
			this(in);
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeInt(panelState);
		}

		//required field that makes Parcelables from a Parcel
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}

	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Read styled attributes.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleAttributes.SlidingPanel, 0, 0);

		// Index 0 holds the animation duration.
		animationDuration = styledAttributes.getInt(0, 300);

		styledAttributes.recycle();

		// Loaded once and reused by every toggle; closing hides the panel at once, with no
		// animation.
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
		animation.setDuration(animationDuration);

	}

	/** Opens the closed panel with the fade, or closes the open one. */
	public void toggle()
	{
		isOpen = !isOpen;
		setVisibility(isOpen ? VISIBLE : GONE);
		if (isOpen)
		{
			startAnimation(animation);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.panelState = isOpen ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The cast requires the state to be the SavedState written by onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		isOpen = savedState.panelState == 1;
		setVisibility(isOpen ? VISIBLE : GONE);
	}
}
