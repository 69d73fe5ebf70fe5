/*
 * Shows a list of image strings in a grid, loading each through Utils.loadImg into a recycled
 * cell. Tapping a cell opens ViewImageActivity over the whole list, starting at the tapped
 * position, with a themed top bar shown and an extra type of 1.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridImgAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, held by reference, so the
     * grid and the preview both see the caller's current contents.
     */
    private List<String> listImg=new ArrayList<>();
    private LayoutInflater inflater;
    public GridImgAdapter(List<String> listImg, Context context){
        this.listImg=listImg;
        inflater= LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return listImg.size();
    }

    @Override
    public Object getItem(int position) {
        return listImg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ViewHolder{
        FrameLayout fullView;
        ImageView img;
        ViewHolder(View view){
            img=view.findViewById(R.id.img);
            fullView=view.findViewById(R.id.fullView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.grid_img_item, parent, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Utils.loadImg(listImg.get(position),holder.img);
        // A new listener is set on each bind, so a recycled cell opens the preview at its new
        // position rather than its old one.
        holder.fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new ViewImageActivity.IntentBuilder()
                        .images(listImg) //需要预览的图片
                        .initPosition(position) //设置能够点击查看的图片在list集合中的下标
                        .themeColor(holder.fullView.getContext().getResources().getColor(R.color.img3Top)) //设置状态栏、标题栏、底部指示器的背景色
                        .showTopBar(true) //设置是否显示顶部状态栏和标题栏
                        .build(holder.fullView.getContext());
                // The extra is added to the intent the builder returned, after build() has been
                // called.
                intent.putExtra("type",1);
                holder.fullView.getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
