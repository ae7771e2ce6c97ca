// Stand-in for the analysis server's invoke context: the names of its call checkers.
package com.kingdee.bos.qing.common.framework.server.task;

public class ServerRequestInvokeContext {

    public enum CheckerName {
        Web, RPCServer
    }
}
