/*
 * Parses a comma-separated sort string into pairs of field name and Realm sort direction, e.g.
 * "name asc, date DESC" gives name ascending, then date descending.
 */
package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
class Sort{
	public String fieldName;
	public io.realm.Sort dir;
	private Sort(String fieldName, io.realm.Sort dir){
		this.fieldName = fieldName;
		this.dir = dir;
	}
	/**
	 * Null gives null; parts without a space, or with neither asc/ASC nor desc/DESC after the
	 * first character, are dropped, and the search covers the whole part, name included, with asc
	 * checked first.
	 */
	static List<Sort> parseSortString(String sortString){
		if(sortString == null)
			return null;
		String[] sortParts = sortString.split(",");
		List<Sort> sortList = new ArrayList<Sort>();
		for(String sort:sortParts){
			sort = sort.trim();
			if(sort.indexOf(" ") < 0)
				continue;
			String name = sort.substring(0, sort.indexOf(" "));
			if(sort.indexOf("asc") > 0 || sort.indexOf("ASC") > 0)
				sortList.add(new Sort(name, io.realm.Sort.ASCENDING));
			else if (sort.indexOf("desc") > 0 || sort.indexOf("DESC") > 0) {
				sortList.add(new Sort(name, io.realm.Sort.DESCENDING));
			} 
				
		}
		return sortList;
	}
}
