/*
 * Tests TopTypeDb against a Robolectric application. Before each test the store holds two
 * top-level types (parent 0) and two children of 20100. Each test then checks the finders,
 * replacing the whole table or one parent's rows, update and delete. It compares results as the
 * id:name@parent strings built by names().
 */
package com.selsara.merchant.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selsara.merchant.bean.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local product-type store */
@RunWith(RobolectricTestRunner.class)
public class TopTypeDbTest {

	private TopTypeDb db;

	/**
	 * The useDesc comes from the name, so a lookup can be checked by its description as well as
	 * its id.
	 */
	private static ProductType type(long id, String name, int parentId) {
		ProductType t = new ProductType();
		t.productTypeId = id;
		t.name = name;
		t.parentId = parentId;
		t.useDesc = "desc " + name;
		return t;
	}

	/**
	 * Keeps list order, so one string comparison checks ids, names, parents and their order
	 * together.
	 */
	private static String names(List<ProductType> list) {
		List<String> names = new ArrayList<String>();
		for (ProductType t : list) {
			names.add(t.productTypeId + ":" + t.name + "@" + t.parentId);
		}
		return names.toString();
	}

	@Before
	public void fill() {
		db = new TopTypeDb(RuntimeEnvironment.getApplication());
		db.saveAll(Arrays.asList(type(20100, "酒水", 0), type(5000000001L, "啤酒", 20100), type(20200, "食品", 0),
				type(2002, "洋酒", 20100)));
	}

	@Test
	public void saveAllReplacesTheTableAndFindersRead() {
		// Rows were saved as 20100, 5000000001, 20200, 2002 but are expected back in ascending id
		// order.
		assertEquals("[2002:洋酒@20100, 20100:酒水@0, 20200:食品@0, 5000000001:啤酒@20100]", names(db.findAll()));
		// findAllProvinces is expected to give the parent-0 rows, and findCityRegionInfo(20100)
		// the children of 20100.
		assertEquals("[20100:酒水@0, 20200:食品@0]", names(db.findAllProvinces()));
		assertEquals("[2002:洋酒@20100, 5000000001:啤酒@20100]", names(db.findCityRegionInfo(20100)));
		// ids above the int range come back intact
		assertEquals(5000000001L, db.findCity(0, "啤酒").productTypeId);
		assertEquals("desc 食品", db.findProvince("食品").useDesc);
		assertNull(db.findProvince("烟茶"));
		// Expected 1 for 20100, which is stored once and has two children, and 0 for 30100, which
		// is not stored yet.
		assertEquals(1, db.getCount(20100));
		assertEquals(0, db.getCount(30100));

		db.saveAll(Arrays.asList(type(30100, "烟茶", 0)));
		assertEquals("[30100:烟茶@0]", names(db.findAll()));
		// A null list is expected to empty the table rather than throw.
		db.saveAll(null);
		assertEquals("[]", names(db.findAll()));
	}

	@Test
	public void saveCityInfoReplacesOneParentAndKeepsTheOthers() {
		// Only the rows with parent 20100 are replaced: 2002 and 5000000001 go, and both top-level
		// rows stay.
		db.saveCityInfo(20100, Arrays.asList(type(2003, "红酒", 20100)));
		assertEquals("[2003:红酒@20100, 20100:酒水@0, 20200:食品@0]", names(db.findAll()));
		// the database stays usable after the transaction
		db.saveCityInfo(0, Arrays.asList(type(40100, "项目", 0)));
		// Replacing parent 0 drops 20100 and 20200 but leaves 2003, whose parent is 20100.
		assertEquals("[2003:红酒@20100, 40100:项目@0]", names(db.findAll()));
	}

	@Test
	public void updateMatchesIdAndParentAndDeleteRemovesAParent() {
		// update matches on both id and parent: 2002 under 20100 is renamed, while 20200 sent with
		// parent 20100 matches no row, so 食品 is unchanged.
		db.update(type(2002, "威士忌", 20100));
		db.update(type(20200, "小吃", 20100));
		assertEquals("[2002:威士忌@20100, 20100:酒水@0, 20200:食品@0, 5000000001:啤酒@20100]", names(db.findAll()));
		// delete(20100) removes the rows whose parent is 20100 and keeps the 20100 row itself,
		// whose parent is 0.
		db.delete(20100);
		assertEquals("[20100:酒水@0, 20200:食品@0]", names(db.findAll()));
	}
}
