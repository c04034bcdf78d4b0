/*
 * Names the three outcomes of a web call by integer id and converts an id back to an outcome
 * through a map built once at class load.
 */
package com.zalrorix.workshop.enums;

import java.util.HashMap;
import java.util.Map;

public enum WebCallResultTypes {

    TimeOut(0),
    Success(1),
    Fail(2);

    private final int TypeId;

    private WebCallResultTypes(int typeId) {
        this.TypeId = typeId;
    }

    public int getWebCallResultTypeId() {
        return TypeId;
    }

    // Mapping for type IDs to enumeration
    private static final Map<Integer, WebCallResultTypes> intToTypeMap = new HashMap<Integer, WebCallResultTypes>();

    static {
        for (WebCallResultTypes type : WebCallResultTypes.values()) {
            intToTypeMap.put(type.getWebCallResultTypeId(), type);
        }
    }

    /**
     * Unlisted ids, such as -1 or 3, are reported as TimeOut rather than Fail.
     */
    public static WebCallResultTypes parse(int x) {
        WebCallResultTypes mt = intToTypeMap.get(x);
        if (null == mt) {
            mt = TimeOut;
        }
        return mt;
    }

}
