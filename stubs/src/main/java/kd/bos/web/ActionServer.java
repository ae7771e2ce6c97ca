// Stand-in for the platform's web server, which calls the actions' public methods: embedded Jetty
// serving /launcher.do and /extreport.do on the port of the setting http.port (default 8080); the
// query parameter "method" names the action's public (request, response) method to call.
package kd.bos.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.extreport.ExtReportAction;
import kd.bos.web.launcher.action.LauncherAction;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ActionServer {

    public static Server start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ActionServlet(new LauncherAction())), "/launcher.do");
        context.addServlet(new ServletHolder(new ActionServlet(new ExtReportAction())), "/extreport.do");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("http.port", 8080)).join();
    }

    private static class ActionServlet extends HttpServlet {

        private final Object action;

        ActionServlet(Object action) {
            this.action = action;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            String name = request.getParameter("method");
            Method method;
            try {
                method = action.getClass().getMethod(name == null ? "" : name, HttpServletRequest.class,
                        HttpServletResponse.class);
            } catch (NoSuchMethodException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "no method " + name);
                return;
            }
            try {
                method.invoke(action, request, response);
            } catch (InvocationTargetException e) {
                throw new ServletException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            }
        }
    }
}
