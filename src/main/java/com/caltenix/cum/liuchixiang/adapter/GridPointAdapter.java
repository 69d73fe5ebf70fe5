/*
 * Draws one round dot per entry of a Boolean list, coloured by that entry. The caller changes the
 * list and refreshes the adapter to move the highlight.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltenix.cum.liuchixiang.R;

import java.util.List;

/**
 * One dot per banner page; the entry that is true is the current page and is drawn in blue.
 */
public class GridPointAdapter extends BaseAdapter {
    private List<Boolean> listPoint;
    private Context context;

    public GridPointAdapter(List<Boolean> listPoint, Context context) {
        this.listPoint = listPoint;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listPoint.size();
    }

    @Override
    public Object getItem(int position) {
        return listPoint.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_point_item, parent, false);
        }
        // A new drawable is built on each bind, so cells never share one drawable's colour state.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // Example: the list [false, true, false] gives a normalBlue second dot and tabLessWhite
        // dots on either side.
        dot.setColor(ContextCompat.getColor(context, listPoint.get(position) ? R.color.normalBlue : R.color.tabLessWhite));
        convertView.findViewById(R.id.point).setBackground(dot);
        return convertView;
    }
}
