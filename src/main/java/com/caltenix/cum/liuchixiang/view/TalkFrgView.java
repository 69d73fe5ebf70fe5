/*
 * Lets a caller read and replace the follow list a screen shows, and remove one row by position.
 */
package com.caltenix.cum.liuchixiang.view;

import com.caltenix.cum.liuchixiang.model.FollowListModel;

import java.util.List;

public interface TalkFrgView {
    List<FollowListModel.DataBean> getList();

    void setList(List<FollowListModel.DataBean> list);

    void deleteP2PItem(int position);
}
