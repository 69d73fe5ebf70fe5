package com.caltenix.cum.liuchixiang.model;

/** The handymen and decoration lists share the building-materials reply shape. */
public class ZhuangXiu extends Jiancai_Wujin {
}
