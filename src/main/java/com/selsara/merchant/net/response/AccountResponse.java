/*
 * The rows field holds the Account entries of one list answer, added to BaseListResponse's fields.
 */
package com.selsara.merchant.net.response;

import com.selsara.merchant.bean.Account;
import com.selsara.merchant.net.BaseListResponse;

import java.util.List;

public class AccountResponse extends BaseListResponse {

	public List<Account> rows;
}
