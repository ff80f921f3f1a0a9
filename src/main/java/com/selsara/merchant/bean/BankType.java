package com.selsara.merchant.bean;

import java.io.Serializable;

/**
 * 代码表
 */
public class BankType implements Serializable{

	public int		bankId;//银行ID
	public String 	name;//名称
	public String 	code;//编号
	public String 	icon;//图标
	public String 	remark;//备注
	public String 	status;//状态
	public String 	statusName;//状态名
	
}
