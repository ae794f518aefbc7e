/*
 * A menu option whose kind depends on which views its layout contains: a check box, a spinner or
 * an icon. Each of the three constructors fills the fields for one kind; createView wires whatever
 * views it finds, and onClick passes a row tap to the check box when there is one, or else to the
 * click listener.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * An option row of the menu, from its layout: a check box (android:id/checkbox), a choice
 * (R.id.spinner) or a row with an icon (android:id/icon) that reacts to a tap.
 */
public class MeteoOptionItem extends MenuListItem {

    private final int layoutResId;
    private View.OnClickListener onClickListener;
    private boolean checked;
    private int iconResId;
    /**
     * Set only by the spinner constructor; it must be non-null whenever the layout contains
     * R.id.spinner.
     */
    private String[] choices;
    private int selected;
    private OnSpinnerOptionSelectedListener spinnerListener;
    private String name;
    /**
     * Null until createView runs, and also when the layout has no check box; onClick depends on
     * it.
     */
    private CheckBox checkBox;

    public MeteoOptionItem(Activity activity, int layoutResId, View.OnClickListener onClickListener, boolean checked) {
        super(activity);
        this.layoutResId = layoutResId;
        this.onClickListener = onClickListener;
        this.checked = checked;
    }

    public MeteoOptionItem(Activity activity, int layoutResId, String[] choices, int selected, OnSpinnerOptionSelectedListener listener) {
        super(activity);
        this.layoutResId = layoutResId;
        this.choices = choices;
        this.selected = selected;
        this.spinnerListener = listener;
    }

    public MeteoOptionItem(Activity activity, int layoutResId, View.OnClickListener onClickListener, int iconResId) {
        super(activity);
        this.layoutResId = layoutResId;
        this.onClickListener = onClickListener;
        this.iconResId = iconResId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
        checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            checkBox.setChecked(checked);
            // The box shares the row's listener; the checked field only sets the starting state,
            // and the box holds any later change.
            checkBox.setOnClickListener(onClickListener);
        }
        Spinner spinner = view.findViewById(R.id.spinner);
        if (spinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, choices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // selected must be a valid index into choices; it is set before the listener is
            // attached.
            spinner.setSelection(selected, false);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Passes the position with its text; for example, position 1 of {"km/h",
                    // "mph"} gives (1, "mph").
                    spinnerListener.onSpinnerOptionSelected(position, choices[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        ImageView icon = view.findViewById(android.R.id.icon);
        // An iconResId of 0, the default when the icon constructor was not used, leaves the
        // layout's own image.
        if (icon != null && iconResId != 0) {
            icon.setImageResource(iconResId);
        }
        return view;
    }

    @Override
    public void onClick() {
        if (checkBox != null) {
            // performClick toggles the box and runs its listener, so a tap on the row acts like a
            // tap on the box.
            checkBox.performClick();
        } else if (onClickListener != null) {
            onClickListener.onClick(getView(null));
        }
    }

    @Override
    public String toString() {
        // The name stays null until setName is called, giving "MeteoOptionItem null".
        return "MeteoOptionItem " + name;
    }
}
