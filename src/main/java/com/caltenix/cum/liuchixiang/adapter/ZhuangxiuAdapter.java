package com.caltenix.cum.liuchixiang.adapter;

import com.caltenix.cum.liuchixiang.model.ZhuangXiu;

import java.util.List;

/**
 * The decoration list (装修) in the same rows as JiancaiAdapter: picture, title, details, dial and map.
 */
public class ZhuangxiuAdapter extends JiancaiAdapter {
    public ZhuangxiuAdapter(List<ZhuangXiu.DataBean> list) {
        super(list);
    }
}
