/*
 * Plain serializable record for one industry type, with no behavior of its own.
 */
package com.selsara.merchant.bean;

import java.io.Serializable;

/** 
 * 行业类型
 */
public class Industry implements Serializable{

	public int 	 	industryId;
	public String 	name;//产品类型
	public String 	remark;//备注
	public String	icon;//行业图标
	
}
