/*
 * Supplies one row per small-widget theme preview, marking the row whose position equals the
 * small-widget theme id read through Utils. Each row view is inflated once from item_list_themes,
 * with its root and image cached in a Holder stored as the view tag. Every bind resets the image,
 * chooses the highlight or transparent background, and then loads the preview with Picasso.
 */
package com.telvotec.autumnclockweatherwidget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.activities.ActivityThemes;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.squareup.picasso.Picasso;

public class ThemesAdapterSmall extends BaseAdapter {

    /**
     * Drawable ids of the previews; a row's position is treated as its small-widget theme id.
     */
    Integer[] theme_ids;
    Context m_context;
    Holder holder;

    public ThemesAdapterSmall(Context context, Integer[] theme_ids)
    {
        this.theme_ids = theme_ids;
        m_context = context;
    }

    @Override
    public int getCount() {
        return theme_ids.length;
    }

    @Override
    public Object getItem(int position) {
        return theme_ids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            // Casting the context to ActivityThemes is how the inflater is obtained, so another
            // context type fails here.
            convertView = ((ActivityThemes) m_context).getLayoutInflater().inflate(R.layout.item_list_themes, parent, false);
            holder.root = (LinearLayout) convertView.findViewById(R.id.theme_list_item_root);
            holder.img = (ImageView) convertView.findViewById(R.id.theme_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Clears a reused row's old preview so it is not shown while the new image loads.
        holder.img.setImageResource(android.R.color.transparent);
        // For example, a stored small theme id of 0 highlights only the first row, and every other
        // row is reset to transparent.
        if (position == Utils.getChosenSmallWidgetThemeId(m_context)) {
            holder.root.setBackgroundColor(m_context.getResources().getColor(R.color.selector_background));
        }
        else
        {
            holder.root.setBackgroundColor(Color.TRANSPARENT);
        }


        Picasso.with(m_context).load(theme_ids[position]).into(holder.img);
        return convertView;
    }

    public class Holder {
        LinearLayout root;
        ImageView img;
    }
}
