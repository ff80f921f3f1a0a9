package com.selsara.merchant.bean;

import java.io.Serializable;

/**
 * 商家会员
 */
public class Member implements Serializable {

	/**
	 * Serializable, so a Member can be passed as an Intent extra.
	 */
	public long memberId;
	public long belongObjId;// 所属商家
	public String loginId;
	public String mobile;
	public String companyName;// 商家名称
	public String industrys;// 行业代码
	public String industryName;
	public String area;// 区域
	public String region;// 商圈
	public String address;
	public String contactName;
	public String contactPhone;
	/**
	 * Audit state; only the four listed values are expected.
	 */
	public String status;// INIT, UNCHECK, REJECT, NORMAL
	public String adjustRemark;// 审核意见

}
