/*
 * Plain serializable record of a server address setting, holding its host, port and related text
 * fields.
 */
package com.selsara.merchant.bean;

import java.io.Serializable;

/**
 * Ip configuration
 */
public class IpConfig implements Serializable {

	public String type;
	public String ip;
	public String port;
	public String remark;
	public String version;

}
