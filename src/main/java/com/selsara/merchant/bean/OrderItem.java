package com.selsara.merchant.bean;

import java.util.List;

/**
 *
 * 订单-详情表
 * 
 */
public class OrderItem{

	public long 			itemId;//明细ID
	public long 			orderId;//订单ID
	public String 			proType;//商品类型
	public String 			proTypeName;//商品类型
	public long 			proObjId;//商品ID
	public String 			name;//名称
	public double			price;//价格
	public int 				quantity;//数量
	public String 			remark;//备注
	public List<Image> Imgs;//图片列表
}
