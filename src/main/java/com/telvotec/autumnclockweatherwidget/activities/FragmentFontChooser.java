/*
 * Shows the font previews in a grid and stores the tapped position as the chosen font for one
 * widget size. The size comes from the hosting ActivityThemes when the view is created. Every tap
 * writes the preference, redraws the grid and then asks the activity to update the placed widgets
 * of that size.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.adapter.FontChooserAdapter;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.Utils;

/**
 * Font grid for the widget size chosen in ActivityThemes; a tap stores the font type id and
 * refreshes the placed widgets of that size.
 */
public class FragmentFontChooser extends Fragment {

    Context m_context;
    GridView gridView;
    FontChooserAdapter adapter;
    int widget_type;

    // Position i is font type id i (fonts/font_{i+1}.ttf).
    Integer[] font_previews = {R.drawable.font_1, R.drawable.font_2, R.drawable.font_3, R.drawable.font_4,
            R.drawable.font_5, R.drawable.font_6, R.drawable.font_7, R.drawable.font_8, R.drawable.font_9,
            R.drawable.font_10};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_font_type, container, false);
        m_context = getActivity();
        // The cast requires the host to be ActivityThemes, and the size is read only once, so
        // changing it means creating the view again.
        widget_type = ((ActivityThemes) m_context).widget_type;
        gridView = (GridView) view.findViewById(R.id.font_list_view);
        adapter = new FontChooserAdapter(m_context, font_previews, widget_type);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Any type other than WIDGET_BTN_THEME_LARGE is handled as the small widget.
                if (widget_type == Constant.WIDGET_BTN_THEME_LARGE) {
                    Utils.setChosenLargeWidgetFontTypeId(m_context, position);
                    // The redraw and the widget update come after the write, so anything they read
                    // from the preference is already the new font.
                    adapter.notifyDataSetChanged();
                    ((ActivityThemes) getActivity()).updateAllLargeWidgets();
                } else {
                    Utils.setChosenSmallWidgetFontTypeId(m_context, position);
                    adapter.notifyDataSetChanged();
                    ((ActivityThemes) getActivity()).updateAllSmallWidgets();
                }
            }
        });
        return view;
    }
}
