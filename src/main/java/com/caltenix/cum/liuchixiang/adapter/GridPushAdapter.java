/*
 * Shows chosen bitmaps in an upload grid followed by one add cell. The constructor appends a null
 * to the caller's own list, and the trailing null marks the add cell. getView shows the bitmap for
 * each non-null entry and the add icon for the trailing null. It hides whatever entry sits at
 * index 9.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltenix.cum.liuchixiang.R;

import java.util.ArrayList;
import java.util.List;

public class GridPushAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Bitmap> list=new ArrayList<>();
    public GridPushAdapter(List<Bitmap> bitmaps,Context context){
        list=bitmaps;
        // The null is added to the caller's list itself, so that list grows by one, and passing
        // the same list twice would append two nulls.
        list.add(null);
        inflater= LayoutInflater.from(context);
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
    class ViewHolder{
        private ImageView add,real;
        public ViewHolder(View view){
            add=view.findViewById(R.id.add);
            real=view.findViewById(R.id.real);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.upload_item,parent,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // Index 9 is the tenth cell and is always hidden. For example, nine bitmaps plus the null
        // make ten entries, so no add cell shows. A recycled cell is made visible again for any
        // other index.
        if(position==9){
            viewHolder.real.setVisibility(View.GONE);
            viewHolder.add.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);
        }else{
            convertView.setVisibility(View.VISIBLE);
            // Showing the real view also hides the add view, which a recycled cell may have had
            // visible.
            if(list.get(position)!=null){
                viewHolder.real.setVisibility(View.VISIBLE);
                viewHolder.real.setImageBitmap(list.get(position));
                viewHolder.add.setVisibility(View.GONE);
            }else{
                // A null that is not last shows the real view without setting a bitmap, so the
                // cell keeps whatever image the recycled view held.
                if(position==list.size()-1){
                    viewHolder.add.setVisibility(View.VISIBLE);
                    viewHolder.real.setVisibility(View.GONE);
                }else{
                    viewHolder.real.setVisibility(View.VISIBLE);
                }

            }
        }
        return convertView;
    }
}
