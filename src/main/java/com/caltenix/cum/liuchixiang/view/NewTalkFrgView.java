package com.caltenix.cum.liuchixiang.view;

/**
 * Callbacks for the new talk fragment; not a BaseView, so it has no setup hooks or Context.
 */
public interface NewTalkFrgView {

    void initListTypeMess();

    /**
     *  隐藏标签页红点
     * @param tabIndex
     * @param position
     */
    void setTabRedGone(int tabIndex, int position);

    /**
     *  删除滑动列表右侧项
     * @param position
     */
    void deleteP2PItem(int position);

}
