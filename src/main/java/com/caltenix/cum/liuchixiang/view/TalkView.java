/*
 * Adds nothing to BaseView; TalkPres stores an instance of this type.
 */
package com.caltenix.cum.liuchixiang.view;

public interface TalkView extends BaseView {

}
