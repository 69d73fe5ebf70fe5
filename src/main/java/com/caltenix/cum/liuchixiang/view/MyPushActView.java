package com.caltenix.cum.liuchixiang.view;

import com.caltenix.cum.liuchixiang.model.MyActAdd;

import java.util.List;

/**
 * Callbacks from the activity rows; each position refers to a row of the list that getData
 * returns.
 */
public interface MyPushActView {

    List<MyActAdd> getData();

    /**
     *  选择图片
     * @param position
     */
    void choosePic(int position);

    /**
     *  增加活动
     * @param content
     * @param position
     * @param type
     */
    void addData(String content, int position, int type);
    /**
     *  设置列表项数据
     * @param content
     * @param position
     * @param type
     */
    void setData(String content, int position, int type);

    void setInputData(String content, int position);

    /**
     *  删除一个活动列表项
     * @param position
     */
    void delete(int position);

}
