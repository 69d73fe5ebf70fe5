/*
 * Adds nothing to BaseView, giving HomeFrgPres a distinct type to hold.
 */
package com.caltenix.cum.liuchixiang.view;

public interface HomeFrgView extends BaseView {

}
