// Stand-in for the analysis server's call message: JSON whose "data" is a response wrap.
package com.kingdee.bos.qing.common.framework.model.server;

import com.google.gson.JsonParser;
import com.kingdee.bos.qing.response.AbstractResponseWrap;

import java.nio.charset.StandardCharsets;

public class ServerRemoteCallMessage {

    private AbstractResponseWrap data;

    public void fromJson(String json) {
        String wrap = JsonParser.parseString(json).getAsJsonObject().get("data").toString();
        data = AbstractResponseWrap.decodeFromBytes(wrap.getBytes(StandardCharsets.UTF_8));
    }

    public AbstractResponseWrap getData() {
        return data;
    }
}
