/* Stand-in for NoHttp's Headers (see NoHttp.java): the response headers of a download. */
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers extends TreeMap<String, List<String>> {

    public Headers(Map<String, List<String>> fields) {
        super(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : fields.entrySet())
            if (e.getKey() != null) put(e.getKey(), e.getValue());
    }

    public String getValue(String key, int index) {
        List<String> values = get(key);
        return values == null || values.size() <= index ? null : values.get(index);
    }
}
