/*
 * Lets the user pick the font colour for the widget type chosen in the host ActivityThemes. Two
 * linked GradientViews produce the colour, and the bottom view's callback shows it in a preview
 * view and keeps it in current_color. Set saves that value through Utils and redraws the matching
 * widgets. Reset asks a Yes/No question, then saves the default colour, redraws the widgets, and
 * rebuilds the picker through the activity's colour tab. The host must be an ActivityThemes, since
 * every action casts to it.
 */
package com.telvotec.autumnclockweatherwidget.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.colorpicker.GradientView;
import com.telvotec.autumnclockweatherwidget.data.Constant;
import com.telvotec.autumnclockweatherwidget.data.Utils;

public class FragmentColorPicker extends Fragment {

    Context m_context;

    ImageButton btn_reset;
    ImageButton btn_set;
    GradientView gradientView_top;
    GradientView gradientView_bottom;
    View colour_view;

    /**
     * The colour that Set will save. It changes only through the bottom view's callback or a
     * reset, so without a callback the literal assigned in onCreateView is what gets saved.
     */
    int current_color;
    /**
     * The stored colour for the current widget type, used only to position the top gradient view
     * when the picker opens.
     */
    int start_color;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_font_color, container, false);
        m_context = getActivity();
        // Starting value of current_color, kept until a colour callback or a reset replaces it.
        current_color = 0xFF394572;

        btn_reset = (ImageButton) view.findViewById(R.id.fragment_font_color_btn_reset);
        btn_set = (ImageButton) view.findViewById(R.id.fragment_font_color_btn_set);
        colour_view = view.findViewById(R.id.custom_font_colour_colour_view);
        gradientView_top = (GradientView)view.findViewById(R.id.custom_font_colour_top);
        gradientView_bottom = (GradientView)view.findViewById(R.id.custom_font_colour_bottom);
        // Links the top view to the bottom one. The change listener sits on the bottom view, so
        // the colour reported there is what reaches the preview and current_color.
        gradientView_top.setBrightnessGradientView(gradientView_bottom);
        gradientView_bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {

            @Override
            public void onColorChanged(GradientView view, int color) {
                colour_view.setBackgroundColor(color);
                current_color = color;
            }
        });
        // The host's widget_type decides which stored colour, large or small, this picker starts
        // from and later writes.
        if(((ActivityThemes)m_context).widget_type == Constant.WIDGET_BTN_THEME_LARGE){
            start_color = Utils.getChosenLargeWidgetFontColor(m_context);
        }else{
            start_color = Utils.getChosenSmallWidgetFontColor(m_context);
        }
        gradientView_top.setColor(start_color);

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // Nothing is changed until Yes is chosen in the dialog.
                   showResetDialog("Reset Color","Are you sure you want to reset font color and set it to default color?");
            }
        });

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Toast.makeText(m_context,"Color changed",Toast.LENGTH_SHORT).show();
                // Saves and redraws only the widget family being edited. The toast appears before
                // the save.
                if(((ActivityThemes)m_context).widget_type == Constant.WIDGET_BTN_THEME_LARGE){
                    Utils.setChosenLargeWidgetFontColor(m_context,current_color);
                    ((ActivityThemes)getActivity()).updateAllLargeWidgets();
                }else{
                    Utils.setChosenSmallWidgetFontColor(m_context,current_color);
                    ((ActivityThemes)getActivity()).updateAllSmallWidgets();
                }
            }
        });

        return view;
    }

    /**
     * A simple message dialog whose single OK button only dismisses it.
     */
    public void showPopupDialog(String title, String msg){
        AlertDialog.Builder yesNoBuilder = new AlertDialog.Builder(m_context);
        yesNoBuilder.setMessage(msg).setTitle(title);
        yesNoBuilder
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        yesNoBuilder.show();
    }
    /**
     * A confirmation dialog: No only dismisses it, and Yes performs the reset.
     */
    public void showResetDialog(String title, String msg){
        AlertDialog.Builder yesNoBuilder = new AlertDialog.Builder(m_context);
        yesNoBuilder.setMessage(msg).setTitle(title);
        yesNoBuilder
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Reset stores the default colour and refreshes the widgets, as Set does.
                                if(((ActivityThemes)m_context).widget_type == Constant.WIDGET_BTN_THEME_LARGE){
                                    Utils.setChosenLargeWidgetFontColor(m_context,Utils.getDefaultWidgetFontColor());
                                    ((ActivityThemes)m_context).updateAllLargeWidgets();
                                }else{
                                    Utils.setChosenSmallWidgetFontColor(m_context,Utils.getDefaultWidgetFontColor());
                                    ((ActivityThemes)m_context).updateAllSmallWidgets();
                                }
                                // Syncs this picker to the default. performClick then runs the
                                // colour tab's listener even though that tab is unclickable,
                                // replacing this fragment with a new picker that reads the stored
                                // default.
                                current_color = Utils.getDefaultWidgetFontColor();
                                gradientView_top.setColor(current_color);
                                ((ActivityThemes)m_context).btn_font_color.performClick();
                            }
                        });

        yesNoBuilder.show();
    }
}
