/*
 * Holds one playlist row's child views and is stored as the row tag, so getView looks them up only
 * once per inflated row.
 */
package com.mivorio.dev31753.app106535;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{
    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView dateView;
    ImageView playMarkerView;
}
