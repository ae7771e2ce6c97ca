// Stand-in for the analysis library's AbstractQingAction, the base of its web actions.
package com.kingdee.bos.qing.common.framework.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractQingAction {

    /** A page address that collects URL-encoded parameters, then redirects a response to it. */
    public interface ISafetyURL {

        void appendParamToUrl(String name, String value);

        void sendRedirect(HttpServletResponse response) throws IOException;
    }
}
