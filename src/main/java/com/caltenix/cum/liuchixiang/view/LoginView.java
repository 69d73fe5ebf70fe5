/*
 * Declares no methods of its own, so implementers supply only the three BaseView methods.
 */
package com.caltenix.cum.liuchixiang.view;

public interface LoginView extends BaseView {

}
