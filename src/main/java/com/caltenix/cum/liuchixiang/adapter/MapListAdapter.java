package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.caltenix.cum.liuchixiang.R;

import java.util.List;

/**
 * Places found around the chosen point: name and address. A tap is handled by MapSelectActivty's
 * item listener (it searches the place, and its confirm button returns "loc" and "name").
 */
public class MapListAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> list;

    public MapListAdapter(Context context, List<PoiItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.map_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getTitle());
        ((TextView) convertView.findViewById(R.id.address)).setText(list.get(position).getSnippet());
        return convertView;
    }
}
