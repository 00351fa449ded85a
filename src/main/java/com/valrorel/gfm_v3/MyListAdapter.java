/*
 * Builds list rows that show a title and a subtitle taken from two parallel lists at the same
 * position.
 */
package com.valrorel.gfm_v3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> mainTitle;
    private final ArrayList<String> subtitle;

    public MyListAdapter(Activity context, ArrayList<String> mainTitle, ArrayList<String> subtitle) {
        super(context, R.layout.mylist, mainTitle);
        this.context = context;
        this.mainTitle = mainTitle;
        this.subtitle = subtitle;
    }

    /**
     * A new row is inflated on each call and the passed view is not reused. The row count comes
     * from mainTitle, given to the superclass, so subtitle must hold at least as many items as
     * mainTitle, or get throws IndexOutOfBoundsException.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.mylist, null, true);
        TextView titleText = rowView.findViewById(R.id.title);
        TextView subtitleText = rowView.findViewById(R.id.subtitle);

        titleText.setText(mainTitle.get(position));
        subtitleText.setText(subtitle.get(position));

        return rowView;
    }

}
