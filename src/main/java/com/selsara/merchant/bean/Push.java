package com.selsara.merchant.bean;

import java.io.Serializable;

/**
 * 消息推送
 */
public class Push implements Serializable{

	/**
	 * 消息标识
	 */
	public String		messageId;
	/**
	 * 消息标题
	 */
	public String		title;
	/**
	 * 消息内容
	 */
	public String		body;
	/**
	 * 消息类型
	 * {产品服务消息PRODUCT_SRV_NOTIFY, 系统公告消息SRV_NOTIFY}
	 */
	public String		msgType;
	/**
	 * 未读消息计数
	 */
	public long			cnt;
}
