/*
 * The rows field holds the Room entries of one list answer, added to BaseListResponse's fields.
 */
package com.selsara.merchant.net.response;

import com.selsara.merchant.bean.Room;
import com.selsara.merchant.net.BaseListResponse;

import java.util.List;

public class RoomResponse extends BaseListResponse {

	public List<Room> rows;
}
