package com.caltenix.cum.liuchixiang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caltenix.cum.liuchixiang.R;
import com.caltenix.cum.liuchixiang.model.ZhuangXiu;

import java.util.List;

/**
 * Decoration firms (装修) in the same rows as XiaoGongAdapter, filled by its bind.
 */
public class ZhuangxiuAdapter extends RecyclerView.Adapter<XiaoGongAdapter.MyViewHolder> {
    private List<ZhuangXiu.DataBean> list;

    public ZhuangxiuAdapter(List<ZhuangXiu.DataBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public XiaoGongAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new XiaoGongAdapter.MyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.life_act_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull XiaoGongAdapter.MyViewHolder holder, int p) {
        ZhuangXiu.DataBean bean = list.get(p);
        XiaoGongAdapter.bind(holder, bean.getTitle_img(), bean.getTitle(), bean.getType_details(),
                bean.getMobile(), bean.getLag_lat(), bean.getAddress());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
