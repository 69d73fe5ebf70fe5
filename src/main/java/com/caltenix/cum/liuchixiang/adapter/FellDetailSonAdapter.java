package com.caltenix.cum.liuchixiang.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.FellDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Each reply is one line: replier name, "回复", parent commenter name, then "：" and the content.
 */
public class FellDetailSonAdapter extends RecyclerView.Adapter<FellDetailSonAdapter.MyViewHolder> {

    private List<FellDetail.DataBean.CommentBean.SonBean> list = new ArrayList<>();

    private String fName;

    /**
     * listSon is shared with the parent adapter, which refills it and calls notifyDataSetChanged
     * here.
     */
    public FellDetailSonAdapter(List<FellDetail.DataBean.CommentBean.SonBean> listSon,String fName){

        this.list = listSon;
        this.fName = fName;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fell_detail_son_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.content.setText(addContent(list.get(position).getUser_name(),"回复",fName,"："+list.get(position).getContent()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView content;

        MyViewHolder(View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.sonContent);
        }
    }

    /**
     * Span bounds come from running lengths. With name lengths 3 and 2 and "回复" at 2, 0–3 is blue,
     * 3–5 black, 5–7 blue and 7 to the end black. All of it is 13 dip.
     */
    public SpannableString addContent(String sonName,String after,String fName,String content){
        SpannableString spannable = new SpannableString(sonName+after+fName+content);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#468CF2")), 0,sonName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色

        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), sonName.length(),sonName.length()+after.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#468CF2")), sonName.length()+after.length(), sonName.length()+after.length()+fName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), sonName.length()+after.length()+fName.length(),sonName.length()+after.length()+fName.length()+content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色

        spannable.setSpan(new AbsoluteSizeSpan(13, true), 0,sonName.length()+after.length()+fName.length()+content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字大小 单位是dip
        return spannable;
    }
}
