/*
 * Copies strings into a JSONArray in list order; a null list gives an empty array.
 */
package com.dalvomex.im;

import java.util.List;

import org.json.JSONArray;

class IMUtils {

    static JSONArray convertStringListToJSONArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) {
                array.put(item);
            }
        }
        return array;
    }
}
