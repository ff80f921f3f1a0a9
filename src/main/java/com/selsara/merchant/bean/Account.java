package com.selsara.merchant.bean;

import java.io.Serializable;

/** 
 * 账户信息
 */
public class Account implements Serializable{

	/**
	 * Id of the object this account belongs to; its meaning depends on memberType.
	 */
	public long   	belongObjId;//所属对象Id
	public String 	memberType;//成员类型
	public String 	bankName;//银行名称
	public int 		bankId;//银行ID
	public String 	bankBranchName;//开户行名称
	public String 	bankCardsNo;//银行卡号
	public String 	prov;//所在省
	public String 	city;//所市区县
	public String 	accName;//银行账号名称
	public String 	remark;//备注
	
}
