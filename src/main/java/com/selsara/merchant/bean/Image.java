package com.selsara.merchant.bean;

import java.io.Serializable;

/**
 * 图片
 */
public class Image implements Serializable{
	
	public long 	imgId;//图片ID
	public String 	subUseType;//用途类型
	public String 	subUseTypeName;//用途类型
	public String	url;//图片地址
	
}
