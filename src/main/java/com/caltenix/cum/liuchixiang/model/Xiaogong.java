package com.caltenix.cum.liuchixiang.model;

/** The handymen and decoration lists share the building-materials reply shape. */
public class Xiaogong extends Jiancai_Wujin {
}
