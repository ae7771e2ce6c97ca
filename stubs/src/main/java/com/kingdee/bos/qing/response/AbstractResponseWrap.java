// Stand-in for the analysis library's response wraps, sent as JSON.
package com.kingdee.bos.qing.response;

import com.kingdee.bos.qing.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class AbstractResponseWrap {

    /**
     * Reads wrap JSON back: an error wrap when it holds an errorCode, else a success wrap; no bytes
     * (the analysis server gave no reply) read as no wrap.
     */
    public static AbstractResponseWrap decodeFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String json = new String(bytes, StandardCharsets.UTF_8);
        Map<?, ?> fields = JsonUtil.decodeFromString(json, Map.class);
        if (fields.containsKey("errorCode")) {
            return JsonUtil.decodeFromString(json, ResponseErrorWrap.class);
        }
        return JsonUtil.decodeFromString(json, ResponseSuccessWrap.class);
    }
}
