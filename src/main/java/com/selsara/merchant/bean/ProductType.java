package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 产品类型
 */
public class ProductType implements Serializable{

	public long 			productTypeId;//产品类型ID
	public long  			merchantId;//所属商家
	public String 			companyName;//商家名称
	public String 			logoUrl;//logo地址	
	public String 			name;//产品类型
	public String 			useDesc;//产品描述
	public int 				parentId;//父节点ID 一级为0	
	public String 			status;//状态
	public String 			statusName;//状态名
	public List<Image> 		imgs;//图片列表
	
	
}
