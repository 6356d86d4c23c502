/*
 * Adapts a Playlist to list rows. Each row shows the title, the duration joined with the
 * description, a current-track marker that reflects the playlist's playback state, a relative
 * date, and a status text built from the cache store's state and saved position. A null playlist
 * gives an empty list, and a null cache leaves the status blank. Replacing the playlist or the
 * cache through the setters redraws every row. Recycled rows reuse their ItemViewHolder from the
 * row tag.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter
{
    private Playlist playlist;
    private LayoutInflater inflater;
    private final int layoutResId;
    private boolean htmlEnabled;
    private CacheStore cache;

    public PlaylistAdapter(Context context, Playlist playlist, CacheStore cache, int layoutResId)
    {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cache = cache;
        this.layoutResId = layoutResId;
    }

    public final void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public final void setCache(CacheStore cache)
    {
        this.cache = cache;
        notifyDataSetChanged();
    }

    public final int getCount()
    {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    public final Object getItem(int position)
    {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    public final long getItemId(int position)
    {
        // The id is the position itself, so it identifies a slot rather than an item.
        return (long)position;
    }

    public final int getItemViewType(int position)
    {
        return 0;
    }

    public final View getView(int position, View row, ViewGroup parent)
    {
        ItemViewHolder viewHolder = null;

        if(row == null)
        {
            // The row is inflated without being attached to parent; the list view adds it itself.
            row =  this.inflater.inflate(this.layoutResId, parent, false);

            if(row != null)
            {
                viewHolder = new ItemViewHolder();
                viewHolder.titleView = (TextView)row.findViewById(R.id.title);
                viewHolder.descriptionView = (TextView)row.findViewById(R.id.description);
                viewHolder.playMarkerView = (ImageView)row.findViewById(R.id.play_marker);
                viewHolder.statusView = (TextView)row.findViewById(R.id.status);
                viewHolder.dateView = (TextView)row.findViewById(R.id.date);
                row.setTag(viewHolder);
            }
        }
        else
        {
            viewHolder = (ItemViewHolder)row.getTag();
        }

        // A null holder, such as a recycled row whose tag is null, leaves the row unchanged.
        if(this.playlist != null && viewHolder != null)
        {
            AudioItem item = this.playlist.getItem(position);

            if(item != null)
            {
                if(viewHolder.titleView != null)
                    viewHolder.titleView.setText(item.getTitle());

                if(viewHolder.descriptionView != null)
                {
                    String duration = "";
                    String description = "";

                    if(item.getDuration() > 0)
                    {
                        // The item duration is in seconds here (formatSeconds), while the status
                        // counts below are in milliseconds.
                        duration = TimeFormatter.formatSeconds(item.getDuration());
                    }

                    if(item.getDescription() != null)
                    {
                        if(this.htmlEnabled)
                        {
                            description = Html.fromHtml(item.getDescription()).toString();
                        }
                        else
                        {
                            description = item.getDescription();
                        }
                    }

                    // The capacity covers both parts plus the three-character separator. With both
                    // parts the text is duration, " - ", description; an empty part drops the
                    // separator, and if both are empty the text is empty.
                    StringBuilder buffer = new StringBuilder(duration.length() + description.length() + 3);
                    buffer.append(duration);
                    if(description.length() > 0)
                    {
                        if(duration.length() > 0)
                            buffer.append(" - ");

                        buffer.append(description);
                    }

                    viewHolder.descriptionView.setText(buffer);
                }

                if(viewHolder.playMarkerView != null)
                {
                    // Only the current index gets a visible marker: the current-track icon for
                    // Stopped, the paused icon for Paused, and the playing icon for any other
                    // state such as Preparing.
                    if(this.playlist.isCurrentIndex(position))
                    {
                        if(this.playlist.getPlaybackState() == PlaybackState.Stopped)
                            viewHolder.playMarkerView.setImageResource(R.drawable.indicator_current_track);
                        else if(this.playlist.getPlaybackState() == PlaybackState.Paused)
                            viewHolder.playMarkerView.setImageResource(R.drawable.indicator_paused);
                        else
                            viewHolder.playMarkerView.setImageResource(R.drawable.indicator_playing);

                        viewHolder.playMarkerView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // INVISIBLE keeps the marker's space, so rows line up whether or not it is
                        // shown.
                        viewHolder.playMarkerView.setVisibility(View.INVISIBLE);
                    }
                }

                if(viewHolder.dateView != null)
                {
                    viewHolder.dateView.setText(item.getDate());
                }

                // A non-empty date is parsed and shown relative to now at minute resolution with
                // abbreviated units. If parsing fails, the raw string set above stays.
                if(viewHolder.dateView != null && item.getDate() != null && item.getDate().length() > 0)
                {
                    Date d = DateParser.parse(item.getDate());
                    Date today = new Date();

                    if(d != null)
                    {
                        viewHolder.dateView.setText(DateUtils.getRelativeTimeSpanString(d.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    }
                    else
                        viewHolder.dateView.setText(item.getDate());
                }

                if(viewHolder.statusView != null && this.cache != null)
                {
                    CacheState state = this.cache.getStateOf(item.getUri());
                    if(state == CacheState.PAUSED)
                    {
                        Context context = viewHolder.statusView.getContext();
                        // count is a saved position in milliseconds, and the percent passes whole
                        // seconds against the duration in seconds. For example, count 90500 with
                        // duration 300 gives formatProgress(90, 300).
                        int count = this.cache.getCount(item.getUri());

                        if(count > 0)
                        {
                            int itemDuration = item.getDuration();

                            if(itemDuration > 0)
                                viewHolder.statusView.setText(context.getString(R.string.paused_at_x_with_percent, new Object[]{TimeFormatter.formatMillis(count), TimeFormatter.formatProgress(count / 1000, itemDuration)}));
                            else
                                viewHolder.statusView.setText(context.getString(R.string.paused_at_x, new Object[]{TimeFormatter.formatMillis(count)}));
                        }
                        else
                        {
                            // PAUSED with no saved position falls back to the state's own label.
                            viewHolder.statusView.setText(state.getLabel(context));
                        }
                    }
                    else if(state == CacheState.STOPPED)
                    {
                        Context context = viewHolder.statusView.getContext();
                        int count = this.cache.getCount(item.getUri());

                        if(count > 0)
                        {
                            int itemDuration = item.getDuration();

                            if(itemDuration > 0)
                                viewHolder.statusView.setText(context.getString(R.string.paused_at_x_with_percent, new Object[]{TimeFormatter.formatMillis(count), TimeFormatter.formatProgress(count / 1000, itemDuration)}));
                            else
                                viewHolder.statusView.setText(context.getString(R.string.paused_at_x, new Object[]{TimeFormatter.formatMillis(count)}));
                        }
                        else
                        {
                            // Unlike PAUSED, STOPPED with no saved position shows no text.
                            viewHolder.statusView.setText("");
                        }
                    }
                    else if(state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED)
                    {
                        // These states show no status text.
                        viewHolder.statusView.setText("");
                    }
                    else
                    {
                        // Any other state, such as QUEUED or PLAYING, shows its own label.
                        viewHolder.statusView.setText(state.getLabel(viewHolder.statusView.getContext()));
                    }
                }
                else if(viewHolder.statusView != null)
                {
                    // Without a cache store the status is cleared, so a recycled row does not keep
                    // its old text.
                    viewHolder.statusView.setText("");
                }
            }
            else
            {
                // Item is missing: show an error row instead
                if(viewHolder.titleView != null)
                    viewHolder.titleView.setText("Error: item " + position + " is null");

                // The description is cleared; the marker, date and status views keep whatever they
                // last showed.
                if(viewHolder.descriptionView != null)
                    viewHolder.descriptionView.setText("");
            }
        }

        return row;
    }

    public final int getViewTypeCount()
    {
        // Only one row layout is used.
        return 1;
    }

    public final boolean hasStableIds()
    {
        return true;
    }
}
