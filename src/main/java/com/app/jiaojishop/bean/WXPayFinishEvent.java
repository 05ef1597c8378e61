package com.app.jiaojishop.bean;

/** EventBus event: the WeChat pay screen has finished. */
public class WXPayFinishEvent {
}
