package com.caltenix.cum.liuchixiang.adapter;

import com.caltenix.cum.liuchixiang.model.Xiaogong;

import java.util.List;

/**
 * The handyman list (小工) in the same rows as JiancaiAdapter: picture, title, details, dial and map.
 */
public class XiaoGongAdapter extends JiancaiAdapter {
    public XiaoGongAdapter(List<Xiaogong.DataBean> list) {
        super(list);
    }
}
