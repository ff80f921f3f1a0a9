package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 活动套餐 活动套餐 for several purpose
 * 
 * 
 */
public class Package implements Serializable {

	public long pkgId;// 套餐id
	public long productType;// 所属业务活动类型 industryId
	public String productTypeName;// 产品类型名称
	public long merchantId;// 所属商家
	public String companyName;// 商家名称
	public String logoUrl;// 商家活动logo
	public String name;// 套餐名称
	public String remark;// 套餐备注描述
	public String startDate;// 套餐开始时间
	public String endDate;// 套餐结束时间
	public double price;// 套餐原价格
	public double totalAmt;// 套餐折扣总金额
	public double totalTtAmt;// 套餐折扣总总金额
	public long cnt;// 套餐包含的商品数量
	public long creator;// 创建者
	public String status;// 状态
	public String statusName;// 状态
	public List<Product> items;// 套餐列表
	public List<Image> imgs;// 图片列表
	
	/**
	 * The status check ignores case, so "up" and "Up" also count as listed.
	 */
	public boolean isUp() {
		return "UP".equalsIgnoreCase(status);
	}
}
