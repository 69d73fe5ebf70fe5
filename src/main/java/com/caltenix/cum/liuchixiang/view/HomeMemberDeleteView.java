/*
 * Single-method callback a list adapter can invoke with the position of the row whose delete
 * control was tapped.
 */
package com.caltenix.cum.liuchixiang.view;

public interface HomeMemberDeleteView {
    /**
     *  列表项右侧删除键点击事件
     * @param position
     */
    void homeMemberDelete(int position);
}
