package com.caltenix.cum.liuchixiang.view;

/**
 * Callbacks for the new talk fragment; not a BaseView, so it has no setup hooks or Context.
 */
public interface NewTalkFrgView {

    void initListTypeMess();

    /**
     *  隐藏标签页红点
     * @param type       the tab's list type (1 normal, 2 other)
     * @param visibility View.VISIBLE or View.GONE for its red dot
     */
    void setTabRedGone(int type, int visibility);

    /**
     *  删除滑动列表右侧项
     * @param position
     */
    void deleteP2PItem(int position);

}
