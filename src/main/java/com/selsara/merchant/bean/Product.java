package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 产品信息
 */
public class Product implements Serializable{

	public long 		  	productId;//产品ID
	public long 			productType;//产品类型)
	public String 			productTypeName;//产品类型名称
	public long  			merchantId;//所属商家
	public String 			companyName;//商家名称
	public String     		logoUrl; //产品logo
	public String 			name;//名称
	public String 			proDesc;//产品描述
	public long 			totalCnt;//产品总数
	public long 			validCnt;//有效剩余数量
	public String 			useDesc;//产品介绍
	public String 			quantity;//产品数量															
	public double			price;//价格	
	public double 			ttPrice;//折扣价格
	public long 			creator;//创建者
	public String 			status;//状态
	public String 			statusName;//状态		
	
	public List<Image> imgs;//图片列表
	
	/**
	 * Case-insensitive match on "UP"; any other status, including null, returns false.
	 */
	public boolean isUp(){
		return "UP".equalsIgnoreCase(status);
	}
}
