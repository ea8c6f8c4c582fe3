/*
 * Supplies a list with one row per font preview image and highlights the row whose index matches
 * the stored font choice. The widget type passed to the constructor decides whether Utils'
 * large-widget or small-widget choice is compared. Each row is inflated once and its two views are
 * cached in a Holder kept in the view tag. Every bind then resets the image and background before
 * Picasso loads the preview resource.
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
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.Utils;
import com.squareup.picasso.Picasso;

public class FontChooserAdapter extends BaseAdapter {

    /**
     * Preview resource ids; the array index doubles as the font type id that getView compares.
     */
    Integer[] font_previews;
    Context m_context;
    Holder holder;
    int widget_type;

    public FontChooserAdapter(Context context, Integer[] font_previews, int widget_type)
    {
        this.font_previews = font_previews;
        m_context = context;
        this.widget_type = widget_type;
    }

    @Override
    public int getCount() {
        return font_previews.length;
    }

    @Override
    public Object getItem(int position) {
        return font_previews[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            // The context must be an ActivityThemes, since it is cast to reach that activity's
            // layout inflater.
            convertView = ((ActivityThemes) m_context).getLayoutInflater().inflate(R.layout.item_list_font_chooser, parent, false);
            holder.root = (LinearLayout) convertView.findViewById(R.id.font_chooser_list_item_root);
            holder.img = (ImageView) convertView.findViewById(R.id.font_chooser_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Blanked first so a recycled row does not keep showing another font's preview while
        // Picasso loads this one.
        holder.img.setImageResource(android.R.color.transparent);

        int chosen_type_id;
        // Position equals the font type id: with a stored large-widget choice of 2, only row 2 is
        // highlighted.
        if(widget_type == Constant.WIDGET_BTN_THEME_LARGE)
            chosen_type_id = Utils.getChosenLargeWidgetFontTypeId(m_context);
        else
            chosen_type_id = Utils.getChosenSmallWidgetFontTypeId(m_context);

        if (position == chosen_type_id) {
            holder.root.setBackgroundColor(m_context.getResources().getColor(R.color.selector_background));
        }
        else
        {
            // Reset explicitly because a recycled row may still carry the highlight from its
            // earlier position.
            holder.root.setBackgroundColor(Color.TRANSPARENT);
        }


        Picasso.with(m_context).load(font_previews[position]).into(holder.img);
        return convertView;
    }

    public class Holder {
        LinearLayout root;
        ImageView img;
    }
}
