package com.app.jiaojishop.bean;

/** EventBus event: the errand order list must reload. */
public class RunOrderListEvent {
}
