/*
 * Adds nothing to BaseView; WelcomePres stores an instance of this type.
 */
package com.caltenix.cum.liuchixiang.view;

public interface WelcomeView extends BaseView {


}
