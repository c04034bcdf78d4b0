/*
 * Names three labour categories by numeric id and maps a stored id back to a category through a
 * lookup built when the enum loads.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum LabourCategories {
	
	ServiceRepair(0x01), 
	MOT(0x02),
	Inspection(0x03);

	private final long TypeId;

	private LabourCategories(long typeId) {
		this.TypeId = typeId;
	}

	public long getCategoriesId() {
		return TypeId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Long, LabourCategories> intToTypeMap = new HashMap<Long, LabourCategories>();

	static {
		for (LabourCategories type : LabourCategories.values()) {
			intToTypeMap.put(type.getCategoriesId(), type);
		}
	}

	/**
	 * Unknown ids, such as 0 or 4, come back as ServiceRepair.
	 */
	public static LabourCategories parse(long x) {
		LabourCategories mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = ServiceRepair;
		}
		return mt;
	}
}
