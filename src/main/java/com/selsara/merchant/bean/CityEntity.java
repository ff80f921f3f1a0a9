/*
 * Serializable city record that holds its own child entries, so the data forms a tree.
 */
package com.selsara.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * City entity
 */
public class CityEntity implements Serializable {

	public int cityId;
	public int parentId;
	public String name;
	public int levelType;

	public List<CityEntity> cityChilds;
}
