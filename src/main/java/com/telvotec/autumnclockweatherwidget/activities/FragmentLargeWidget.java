/*
 * Shows the large widget themes in a grid. A tap stores the position as the large theme id,
 * redraws the grid and asks the hosting ActivityThemes to update the placed large widgets.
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
import com.telvotec.autumnclockweatherwidget.adapter.ThemesAdapterLarge;
import com.telvotec.autumnclockweatherwidget.data.Utils;

/**
 * Theme grid for the large widget; a tap stores the theme id and refreshes the placed large widgets.
 */
public class FragmentLargeWidget extends Fragment {

    Context m_context;
    GridView gridView;
    ThemesAdapterLarge adapter;

    // Positions are the theme ids that Utils maps to the w_ art.
    Integer[] theme_ids = {R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4,
            R.drawable.w_5, R.drawable.w_6, R.drawable.w_7, R.drawable.w_8, R.drawable.w_9,
            R.drawable.w_10, R.drawable.w_blanco};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_large, container, false);
        m_context = getActivity();
        gridView = (GridView) view.findViewById(R.id.themes_list_view);
        // The grid has 11 entries, as many as each LARGE_ array in Utils, so every position it can
        // store indexes those arrays in range.
        adapter = new ThemesAdapterLarge(m_context, theme_ids);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The position itself is the stored id, so the order of theme_ids must match the
                // order of the LARGE_ arrays in Utils.
                Utils.setChosenLargeWidgetThemeId(m_context, position);
                // The redraw and the update follow the write, so what they read from preferences
                // is already the new theme.
                adapter.notifyDataSetChanged();
                ((ActivityThemes) getActivity()).updateAllLargeWidgets();
            }
        });
        return view;
    }
}
