/*
 * Serializable room type record whose only logic is its enabled state, kept as a status string.
 * The two setters write the values that isEnable tests against.
 */
package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房们类型
 */
public class RoomType implements Serializable{

	public int 				roomTypeId;//房间类型ID
	public long 			merchantId;//所属商家
	public String 			companyName;//商家名称
	public String 			logoUrl;//logo地址	
	public String 			name;//房间类型
	public String 			useDesc;//类型描述
	public float			startAmt;//房间起价								
	public float			amt;//价格	
	public float 			ttAmt;//折扣价格
	public List<Image> 		imgs;//图片列表
	public String 			status;//状态
	public String 			statusName;//状态
	
	/**
	 * Case-insensitive match on "ENABLE", so a null status or any other value counts as not
	 * enabled.
	 */
	public boolean isEnable(){
		return "ENABLE".equalsIgnoreCase(status);
	}
	
	public void setStatusDisabled(){
		// After this call isEnable returns false, because "UNABLE" does not match "ENABLE".
		status = "UNABLE";
	}
	
	public void setStatusEnabled(){
		status = "ENABLE";
	}
}
