package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告
 */
public class Ad implements Serializable{

	public long   			adId;//广告id
	public long   			belongAdId;//所属广告标识
	public String 			adType;//广告类型
	public String 			adTypeName;//广告类型
	public String 			logoUrl;//logo_地址
	public String 			subject;//广告主题
	public String 			url;//连接地址
	public List<Image> 		imgs;//广告主图   可能多张或是一张
	public String 			createDate;//创建时间
	public String 			remark;//备注
	public String 			createUser;//创建者
	public String 			status;//状态
	public String 			statusName;//状态
	public long 			merchantId;//商家ID
	
	
}
