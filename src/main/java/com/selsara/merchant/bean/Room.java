package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房间
 */
public class Room implements Serializable{

	public long 			roomId;//房间Id
	public String 			roomNo;//房间号
	public long   			merchantId;//所属商家ID
	public String 			companyName;//商家名称
	public String 			roomDesc;//房间描述
	public String 			name;//房间名称
	public int 				price;//价格
	public int  			totalCnt;
	public int  			validCnt;
	public int 				ttPrice;//折扣价  的一个数据
	public int 				roomType;//房间类型
	public String 			roomTypeName;//房间类型编号
	public long 			updateDate;
	public long 			createDate;
	public long 			creator;//创建者
	public long 			updator;//更新者
	/**
	 * Unlike other beans, imgs holds plain strings, not Image objects.
	 */
	public List<String>			imgs;//附近列表
	public String 			status;//状态
	public String 			statusName;//状态
	
}
