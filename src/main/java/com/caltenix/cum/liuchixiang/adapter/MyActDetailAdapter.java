/*
 * Renders a sequence of MyActAdd items in rows inflated from act_detail_item, each shown as text
 * or as an image depending on its type. Tapping an image opens ViewImageActivity over all image
 * contents in the list, starting at the tapped one, using initListUrl. Text and image share one
 * row layout, and the unused view is hidden on each bind.
 */
package com.caltenix.cum.liuchixiang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.MyActAdd;
import com.caltenix.cum.liuchixiang.others.SelectImageView.ViewImageActivity;
import com.caltenix.cum.liuchixiang.others.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyActDetailAdapter extends RecyclerView.Adapter<MyActDetailAdapter.MyViewHolder> {

    private List<MyActAdd> list = new ArrayList<>();

    public MyActDetailAdapter(List<MyActAdd> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.act_detail_item,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int p) {
        // Type 0 is text and every other type is an image. Both views' visibility is set here
        // because rows are reused for items of different types.
        if (list.get(p).getType() == 0) {
            myViewHolder.img.setVisibility(View.GONE);
            myViewHolder.textView.setVisibility(View.VISIBLE);
            myViewHolder.textView.setText(list.get(p).getContent());
        } else {
            myViewHolder.img.setVisibility(View.VISIBLE);
            myViewHolder.textView.setVisibility(View.GONE);
            // Type 3 content goes through Utils.loadImg and any other image type through
            // Utils.loadImgUri, so the form of the content string depends on the type.
            if (list.get(p).getType() == 3) {
                Utils.loadImg(list.get(p).getContent(), myViewHolder.img);
            } else {
                Utils.loadImgUri(list.get(p).getContent(), myViewHolder.img);
            }
            myViewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer list is rebuilt on each click and holds every image content.
                    // initPosition is this content's index in it. With duplicate contents, the
                    // first match wins.
                    List<String> strings = initListUrl();
                    // For example, items text, image A, text, image B give strings [A, B], and
                    // tapping B starts at index 1. The theme color comes from the img3Top color
                    // resource, and type 1 is added as an extra.
                    Intent intent =
                            new ViewImageActivity.IntentBuilder().images(strings).initPosition(
                                    strings.indexOf(list.get(p).getContent())).themeColor(myViewHolder.img.getContext().getResources().getColor(R.color.img3Top)).showTopBar(true).build(myViewHolder.img.getContext());
                    intent.putExtra("type",1);
                    myViewHolder.img.getContext().startActivity(intent);
                }
            });
        }
    }
    // Collects the contents of all image items (every type but 0 text)
    public List<String> initListUrl(){
        // Logs the list size and each content under the tag size while scanning. The result keeps
        // the list's order.
        Log.e("size",""+list.size());
        List<String> imgList=new ArrayList<>();
        for(int i=0;i<list.size();i++){
            Log.e("size",""+list.get(i).getContent());
            if(list.get(i).getType()!=0){
                imgList.add(list.get(i).getContent());
            }
        }
        return imgList;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView textView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgContent);
            textView = itemView.findViewById(R.id.textContent);
        }
    }
}
