/*
 * Carries the paging counters of a list response as plain public int fields.
 */
package com.selsara.merchant.net;

public class BaseListResponse {

	public int index;
	public int size;
	public int pagesTotal;
	public int total;
}
