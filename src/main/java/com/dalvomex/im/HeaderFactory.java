package com.dalvomex.im;

import com.dalvomex.DalvoMex;

import java.util.HashMap;
import java.util.Map;

class HeaderFactory {

    // the app's id and key, as the SDK was started with
    static Map<String, String> create() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-ML-AppId", DalvoMex.getAppId());
        headers.put("X-ML-APIKey", DalvoMex.getAppKey());
        return headers;
    }

    static Map<String, String> defaultHeaders() {
        return create();
    }
}
