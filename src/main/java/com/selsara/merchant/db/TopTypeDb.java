/*
 * Stores a tree of ProductType records in the SQLite table tb_top_type, where parent_id links each
 * row to its parent and 0 marks the top level. Every query reads the columns in Table.PROJECTION
 * and turns each row into a ProductType through parseCursor. Writes go through insert, update and
 * delete on the db handle from BaseDb, and each method calls checkDb before touching it. saveAll
 * rebuilds the whole table and saveCityInfo rebuilds one parent's children, each between
 * beginTransaction and endTransaction. The read methods catch every exception and return an empty
 * list, null or 0 instead.
 */
package com.selsara.merchant.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;

import com.selsara.merchant.bean.ProductType;

import java.util.ArrayList;
import java.util.List;

public class TopTypeDb extends BaseDb {

	public TopTypeDb(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return Table.TABLE_NAME;
	}

	/**
	 * Holds the column names. The _ID column from BaseColumns is SQLite's own row key, and ID
	 * holds the record's productTypeId.
	 */
	public static class Table implements BaseColumns {
	
		public static final String TABLE_NAME = "tb_top_type";
	
		// Columns 列定义
		
		public static final String ID = "id"; // ID
		public static final String NAME = "name"; // 名称
		public static final String PARENT_ID = "parent_id"; // 上级，省份为0
		public static final String REMARK = "remark"; // 备注
		
		public static final String DEFAULT_SORT_ORDER = Table._ID + " DESC";
	
		/**
		 * Each query reads these columns, so parseCursor can find every column it looks up;
		 * otherwise getColumnIndexOrThrow would throw.
		 */
		public static final String[] PROJECTION = new String[] { _ID, ID, NAME, PARENT_ID, REMARK };
	
	}

	/**
	 * Only builds the SQL string. Running it, and the drop statement below, is left to the caller.
	 */
	protected static String getCreateTableSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE TABLE IF NOT EXISTS ").append(Table.TABLE_NAME).append(" ( ");
		buf.append(Table._ID).append(" INTEGER ").append(" PRIMARY KEY ").append(",");
		buf.append(Table.ID).append(" LONG ").append(",");
		buf.append(Table.NAME).append(" TEXT ").append(",");
		buf.append(Table.PARENT_ID).append(" INTEGER ").append(",");
		buf.append(Table.REMARK).append(" TEXT ");
		buf.append(" );");
		return buf.toString();
	}

	protected static String getDropTableSQL() {
		return "DROP TABLE IF EXISTS " + Table.TABLE_NAME;
	}
	

	@Override
	protected Object parseCursor(Cursor cursor) {
		ProductType type = new ProductType();
		// The cursor's remark column is copied into useDesc, and insert and update write useDesc
		// back into remark, so a row keeps that value both ways.
		type.productTypeId = cursor.getLong(cursor.getColumnIndexOrThrow(Table.ID));
		type.name = cursor.getString(cursor.getColumnIndexOrThrow(Table.NAME));
		type.parentId = cursor.getInt(cursor.getColumnIndexOrThrow(Table.PARENT_ID));
		type.useDesc = cursor.getString(cursor.getColumnIndexOrThrow(Table.REMARK));
		return type;
	}
	
	public List<ProductType> findAll() {
		List<ProductType> list = new ArrayList<ProductType>();
		Cursor cursor = null;
		try {
			checkDb();
			cursor =
					db.query(Table.TABLE_NAME, Table.PROJECTION, null, null, null, null, Table.ID + " asc");

			// An empty table gives an empty list. If the query fails, the list holds the rows read
			// so far and the exception is only printed.
			while (cursor != null && cursor.moveToNext()) {
				ProductType type = (ProductType) parseCursor(cursor);
				list.add(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查找所有省份
	 */
	public List<ProductType> findAllProvinces() {
		List<ProductType> list = new ArrayList<ProductType>();
		Cursor cursor = null;
		try {
			checkDb();
			// The parent_id = 0 test is written straight into the SQL text, since it is a constant
			// and needs no bound argument.
			String where = String.format(" %s = 0 ", Table.PARENT_ID);
				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, null, null, null, Table.ID + " asc");

			while (cursor != null && cursor.moveToNext()) {
				ProductType type = (ProductType) parseCursor(cursor);
				list.add(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public List<ProductType> findAllCitys() {
		List<ProductType> list = new ArrayList<ProductType>();
		Cursor cursor = null;
		try {
			checkDb();
			// This filters on the remark column, not on parent_id. Only rows whose remark compares
			// equal to 2 are returned.
			String where = String.format(" %s = 2 ", Table.REMARK);
				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, null, null, null, Table.ID + " asc");

			while (cursor != null && cursor.moveToNext()) {
				ProductType type = (ProductType) parseCursor(cursor);
				list.add(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 查找具体省份
	 * 
	 * @param provinceName
	 */
	public ProductType findProvince(String provinceName) {
		ProductType type = null;
		Cursor cursor = null;
		try {
			checkDb();
			// The name is bound as an argument rather than joined into the SQL. The query is not
			// limited to parent_id = 0, so any row with that name can match.
			String where = String.format(" %s = ? ", Table.NAME);
			String[] selectionArgs = new String[] { provinceName };
				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, selectionArgs, null, null,
								Table.ID + " asc");

			// Several rows can share a name. Only the first one is returned, which is the one with
			// the lowest id because of the ascending sort. Null is returned when nothing matches.
			if (cursor != null && cursor.moveToNext()) {
				type = (ProductType) parseCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return type;
	}

	/**
	 * 按名称查找二级地区(如地级市、自治州)
	 * 
	 * @param parentId 未使用
	 * @param cityName
	 */
	public ProductType findCity(int parentId, String cityName) {
		ProductType type = null;
		Cursor cursor = null;
		try {
			checkDb();
			String where = String.format(" %s = ? ", Table.NAME);
			String[] selectionArgs = new String[] { cityName };
				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, selectionArgs, null, null,
								Table.ID + " asc");

			if (cursor != null && cursor.moveToNext()) {
				type = (ProductType) parseCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return type;
	}
	
	
	/**
	 * 查找指定上级下的所有地区
	 * 
	 * @param parentId
	 */
	public List<ProductType> findCityRegionInfo(int parentId) {
		List<ProductType> list = new ArrayList<ProductType>();
		Cursor cursor = null;
		try {
			checkDb();
			// Passing 0 gives the same rows as findAllProvinces. Passing a province's id gives
			// that province's children.
			String where = String.format(" %s = ? ", Table.PARENT_ID);
			String[] selectionArgs = new String[] { Integer.toString(parentId) };
				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, selectionArgs, null, null,
								Table.ID + " asc");

			while (cursor != null && cursor.moveToNext()) {
				ProductType type = (ProductType) parseCursor(cursor);
				list.add(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	
	/**
	 * 保存所有信息
	 * 
	 * @param types
	 */
	public void saveAll(List<ProductType> types) {
		// checkDb and beginTransaction run outside the try block, so a failure in them reaches the
		// caller instead of being printed.
		checkDb();
		beginTransaction();
		try {
			// Every old row is removed before the new list is inserted, so an empty or null list
			// leaves the table empty.
			clearAllData();
			if (types != null && types.size() > 0) {
				for (ProductType type : types) {
					insert(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * 保存二级城市下所有信息
	 * 
	 * @param parentId
	 * @param types
	 */
	public void saveCityInfo(int parentId, List<ProductType> types) {
		checkDb();
		beginTransaction();
		try {
			// Only the children of parentId are deleted first. Because delete sees the open
			// transaction, it leaves the database open for the inserts that follow.
			delete(parentId);
			if (types != null && types.size() > 0) {
				for (ProductType type : types) {
					insert(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Because the query has limit 1, this returns 0 or 1. It tells whether parentId has any
	 * children, not how many.
	 */
	public int getCount(int parentId) {
		int count = 0;
		Cursor cursor = null;
		try {
			checkDb();
			String where = String.format(" %s = ? ", Table.PARENT_ID);
			String[] selectionArgs = new String[] { Integer.toString(parentId) };

				cursor =
						db.query(Table.TABLE_NAME, Table.PROJECTION, where, selectionArgs, null, null,
								Table._ID + " asc limit 1");
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Rows are added without checking for an existing id. Calling this twice with the same type
	 * stores two rows.
	 */
	public void insert(ProductType type) {
		if (type == null) {
			return;
		}
		checkDb();
		ContentValues cv = new ContentValues();
		cv.put(Table.ID, type.productTypeId);
		cv.put(Table.NAME, type.name);
		cv.put(Table.PARENT_ID, type.parentId);
		cv.put(Table.REMARK, type.useDesc);
		db.insert(Table.TABLE_NAME, null, cv);
	}

	public void update(ProductType type) {
		if (type == null) {
			return;
		}
		checkDb();
		// The match uses both id and parent_id, so this can't move a row to another parent. If no
		// row matches, nothing is changed and nothing is inserted.
		String where = String.format(" %s = ? and %s = ? ", Table.ID, Table.PARENT_ID);
		String[] whereArgs = new String[] { Long.toString(type.productTypeId), Integer.toString(type.parentId) };
		ContentValues cv = new ContentValues();
		cv.put(Table.ID, type.productTypeId);
		cv.put(Table.NAME, type.name);
		cv.put(Table.PARENT_ID, type.parentId);
		cv.put(Table.REMARK, type.useDesc);
		
		db.update(Table.TABLE_NAME, cv, where, whereArgs);
	}

	/**
	 * Removes every row whose parent_id equals the argument. Passing 0 removes all top-level rows
	 * but leaves their children.
	 */
	public void delete(int parentId) {
		try {
			checkDb();

			String where = String.format(" %s = ? ", Table.PARENT_ID);
			String[] whereArgs = new String[] { Integer.toString(parentId) };
			db.delete(Table.TABLE_NAME, where, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The database is closed after a delete, even when it fails, unless a transaction such
			// as saveCityInfo's still needs it.
			if (!db.inTransaction()) {
				closeDb();
			}
		}
	}

}
