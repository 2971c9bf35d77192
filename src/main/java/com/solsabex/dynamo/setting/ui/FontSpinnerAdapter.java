/*
 * Spinner adapter over Android's built-in dropdown item layout that applies the bundled Arial font
 * to the closed spinner and to each dropdown row. The superclass builds or recycles each row, and
 * both overrides then set the typeface on the result. The casts rely on that layout's root view
 * being a CheckedTextView.
 */
package com.solsabex.dynamo.setting.ui;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solsabex.dynamo.R;

import java.util.List;

public final class FontSpinnerAdapter extends ArrayAdapter {

  public FontSpinnerAdapter(Context context, List objects) {
    super(context, android.R.layout.simple_spinner_dropdown_item, objects);
  }

  @Override public View getView(int position, View convertView,
      ViewGroup parent) {
    // A recycled convertView keeps its old typeface, but the font is set again on every call
    // anyway, so each row shows the same font.
    View view = super.getView(position, convertView, parent);

    ((CheckedTextView) view).setTypeface(
        ResourcesCompat.getFont(getContext(),
            R.font.arial_normal));

    return view;
  }

  @Override public View getDropDownView(int position, View convertView,
      ViewGroup parent) {
    // Dropdown rows are styled separately from the closed view, so both overrides set the font.
    View view = super.getDropDownView(position, convertView, parent);

    ((CheckedTextView) view).setTypeface(
        ResourcesCompat.getFont(getContext(),
            R.font.arial_normal));
    return view;
  }
}
