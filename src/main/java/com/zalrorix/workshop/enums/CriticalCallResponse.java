/*
 * Gives three numeric response codes named constants and converts raw codes back through a lookup
 * map filled once when the enum loads.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum CriticalCallResponse {

	XXX_OK(0x00),
	XXX_FAILED_NORETRY(0x01),
	XXX_FAILED_RETRY(0x02);

	private final long CriticalCallResponseId;

	private CriticalCallResponse(long moduleId) {
		this.CriticalCallResponseId = moduleId;
	}

	public long getCriticalCallResponseId() {
		return CriticalCallResponseId;
	}

	// Mapping for type IDs to enumeration
	private static final Map<Long, CriticalCallResponse> intToTypeMap = new HashMap<Long, CriticalCallResponse>();

	static {
		for (CriticalCallResponse type : CriticalCallResponse.values()) {
			intToTypeMap.put(type.getCriticalCallResponseId(), type);
		}
	}

	/**
	 * Any code not in the map, such as 0x03, returns XXX_OK, the same result as a genuine 0x00.
	 */
	public static CriticalCallResponse parse(long x) {
		CriticalCallResponse mt = intToTypeMap.get(x);
		if (null == mt) {
			mt = XXX_OK;
		}
		return mt;
	}
}
