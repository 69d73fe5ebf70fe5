/*
 * Adds nothing to BaseView; MainPres holds an instance of this type.
 */
package com.caltenix.cum.liuchixiang.view;

public interface MainView extends BaseView {

}
