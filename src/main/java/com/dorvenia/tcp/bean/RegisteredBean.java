/*
 * Holds a function string and a double timestamp, set once by the constructor and exposed only
 * through getters.
 */
package com.dorvenia.tcp.bean;

/**
 * 注册数据
 *
 */
public class RegisteredBean {
	private String function;	//注册项目
	private double timestamp;	//时间

	public RegisteredBean(String function, double timestamp) {
		this.function = function;
		this.timestamp = timestamp;
	}

	public String getFunction() {
		return function;
	}

	public double getTimestamp() {
		return timestamp;
	}
}
