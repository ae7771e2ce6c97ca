/*
 * Entry points for the light-report web module that gate each request and then redirect the
 * browser to one of several report pages, plus Hessian endpoints that relay posted bytes to the
 * Qing service. Most entrance methods follow one sequence: checkQingReportLicense, build a
 * QingIntegratedContext, verify the user may use the "qing_rpt" business app, run the
 * replicated-login check, localize a page title, build a safety URL with createSafetyURL, append
 * query parameters and send the redirect, with any Throwable routed to handlerException. The
 * report preview and hyperlink entrances first dispatch initExtReport to runtime.do and stop on a
 * returned error code. doHession forwards the request body synchronously or asynchronously and
 * writes the outcome through handleHessianResult, which turns an error wrap into a Hessian fault
 * and a success wrap into a streamed export file. doHessionPolling looks up asynchronous results
 * later by the same clientID and callID.
 */
package kd.bos.web.extreport;

import com.caucho.hessian.io.Hessian2Output;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.framework.manage.ClientCallManager;
import com.kingdee.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.common.framework.web.AbstractQingAction.ISafetyURL;
import com.kingdee.bos.qing.common.framework.web.ServerFileAccesser;
import com.kingdee.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.i18n.Messages.ProjectName;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.response.AbstractResponseWrap;
import com.kingdee.bos.qing.response.ResponseErrorWrap;
import com.kingdee.bos.qing.response.ResponseSuccessWrap;
import com.kingdee.bos.qing.util.IOUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.login.LoginUtil;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.qing.QingSharedAction;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * 轻分析的页面跳转
 */
public class ExtReportAction extends QingSharedAction {
  /**
   * Shared app identifier used for the app metadata lookup, the business-app permission checks,
   * every Qing dispatch and getAppID; it is static but not final.
   */
  private static String appID = "qing_rpt";
  /**
   * Permission entity number passed to checkPermission when the snap center module is licensed.
   */
  private static final String QING_RPT_SNAPCENTER = "qing_rpt_snapcenter";
  //设置公共快照分组的权限id
  private static final String EDIT_PUBLIC_SNAP_GROUP_PERMITEMID = "2JN0/YXOJ8+C";

  /**
   * Permission entity number passed to checkPermission by the hand-over permission check.
   */
  private static final String QING_RPT_HANDOVER = "qing_rpt_handover";

  //移交的查看权限项id
  private static final String QUERY_HANDOVER_PERMITEMID = "47150e89000000ac";

  //公共快照分组的查看权限项id
  private static final String QUERY_PUBLIC_SNAP_GROUP_PERMITEMID = "47150e89000000ac";

  /**
   * Supplies the shared appID to the base class.
   */
  @Override
  protected String getAppID() {
    return appID;
  }


  /**
   * 用户点击轻报表管理进入的页面
   *
   * @param request
   * @param response
   */
  public void doExtReportManageEntrance(HttpServletRequest request, HttpServletResponse response) {
    // Catching Throwable means license failures, permission exceptions and runtime errors all end
    // in handlerException instead of escaping to the servlet container.
    try {
      checkQingReportLicense();

      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

      //直接检测app是否有权限
      AppInfo app = AppMetadataCache.getAppInfo(appID);
      // The && short-circuits, so when AppMetadataCache has no entry for appID the user is treated
      // as unauthorized without calling checkUserBizApp; a user id that Long.valueOf cannot parse
      // throws and lands in the catch block.
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }
      // Runs only after the app check passes, so a user without the app gets the noPermission page
      // before this check is reached.
      LoginUtil.checkReplicatedLogin(qingIntegratedContext);
      String title = Messages.getMLS(qingIntegratedContext, "qingRptPageTitle", "轻报表", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-manage.html");
      // The global session id travels as access_token on the redirect target.
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 用户点击数据集的功能按钮，或者点击新建数据集按钮进入的数据集设计器页面
   *
   * @param request
   * @param response
   */
  public void doDataSetDesignerEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      QingContext qingContext = new QingIntegratedContext();

      LoginUtil.checkReplicatedLogin(qingContext);
      String dataSetType = request.getParameter("dataSetType");
      String dataSetId = request.getParameter("dataSetId");
      String dataSetName = request.getParameter("dataSetName");

      // String concatenation means a missing dataSetName parameter yields the localized prefix
      // followed by "null".
      String title = Messages.getMLS(qingContext, "datasetDesignerPageTitle", "数据集设计器-", ProjectName.EXTREPORT_WEBACTIONS)
          + dataSetName;

      ISafetyURL safetyURL = createSafetyURL(request, title, "dataset-designer.html");
      safetyURL.appendParamToUrl("dataSetType", dataSetType);
      safetyURL.appendParamToUrl("dataSetId", dataSetId);
      safetyURL.appendParamToUrl("dataSetName", dataSetName);
      // isPreset is forwarded as received here, including null, unlike the preview entrances that
      // default it to "false".
      safetyURL.appendParamToUrl("isPreset", request.getParameter("isPreset"));
      safetyURL.appendParamToUrl("isPresetGroupPerm", request.getParameter("isPresetGroupPerm"));
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 点击预览报表进入的页面
   *
   * @param request
   * @param response
   */
  public void doPreviewExtReportEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      QingContext qingContext = new QingIntegratedContext();

      LoginUtil.checkReplicatedLogin(qingContext);
      String extReportName = request.getParameter("extReportName");
      String extReportId = request.getParameter("extReportId");
      String paramCacheId = request.getParameter("paramCacheId");

      //检测目前用户对报表是否有权限
      Map<String, String> parameters = new HashMap<>();
      parameters.put("extReportId", extReportId);
      parameters.put("paramCacheId", paramCacheId);
      parameters.put("checkPermission", "true");
      // Asks the runtime service to initialize the report with checkPermission "true", so the
      // report permission check happens on that side before any redirect; the reply is read as
      // UTF-8 JSON bytes.
      byte[] data = (byte[]) QingWebRequestDispatcher.synDispatcher(qingContext, appID ,"/qing_rpt/runtime.do", "initExtReport", new Object[]{parameters});

      // A null or empty reply counts as success and the redirect goes ahead.
      if (data != null && data.length > 0) {
        String res = new String(data, "UTF-8");
        Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
        Object errCodeObj = resultMap.get("errorCode");

        // Only a Double errorCode stops the redirect: a value of 3010007.0 becomes intValue
        // 3010007 and the string "3010007"; a missing key or a value of any other type falls
        // through to the redirect.
        if (errCodeObj instanceof Double) {
          String errorCode = String.valueOf(((Double) errCodeObj).intValue());
          handlerError(request, response, errorCode);
          return;
        }
      }

      ISafetyURL safetyURL = createSafetyURL(request, extReportName, "extreport-runtime.html");
      safetyURL.appendParamToUrl("extReportId", extReportId);
      safetyURL.appendParamToUrl("paramCacheId", paramCacheId);
      // This entrance always marks the runtime page as a preview.
      safetyURL.appendParamToUrl("isPreview", String.valueOf(true));
      // 未传isPreset时默认为false，表示非预置
      safetyURL.appendParamToUrl("isPreset", request.getParameter("isPreset") == null ? "false" : request.getParameter("isPreset"));

      // 针对GUI下的数据集预览功能
      String isGuiPreview = request.getParameter("isGuiPreview");
      // Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
      // skips the three GUI preview parameters.
      if (Boolean.parseBoolean(isGuiPreview)) {
        String dataName = request.getParameter("dataName");
        safetyURL.appendParamToUrl("isGuiPreview", isGuiPreview);
        safetyURL.appendParamToUrl("dataName", dataName);
        safetyURL.appendParamToUrl("extReportName", extReportName);
      }

      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 点击超链接进入轻报表
   *
   * @param request
   * @param response
   */
  public void doHyperLinkExtReportEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      QingContext qingContext = new QingIntegratedContext();

      LoginUtil.checkReplicatedLogin(qingContext);
      String extReportName = request.getParameter("extReportName");
      String extReportId = request.getParameter("extReportId");
      String paramCacheId = request.getParameter("paramCacheId");
      String isPreview = request.getParameter("isPreview");

      //初始化报表并检查是否返回错误码
      Map<String, String> parameters = new HashMap<>();
      parameters.put("extReportId", extReportId);
      // Marks the init call as a hyperlink; with checkPermission "false" below, the runtime
      // service is not asked for the report permission check that the preview entrance requests.
      parameters.put("isHyperlink", "true");
      parameters.put("paramCacheId", paramCacheId);
      parameters.put("checkPermission", "false");
      byte[] data = (byte[]) QingWebRequestDispatcher.synDispatcher(qingContext, appID ,"/qing_rpt/runtime.do", "initExtReport", new Object[]{parameters});

      if (data != null && data.length > 0) {
        String res = new String(data, "UTF-8");
        Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
        Object errCodeObj = resultMap.get("errorCode");

        if (errCodeObj instanceof Double) {
          String errorCode = String.valueOf(((Double) errCodeObj).intValue());
          handlerError(request, response, errorCode);
          return;
        }
      }

      ISafetyURL safetyURL = createSafetyURL(request, extReportName, "extreport-runtime.html");
      // isPreview is appended only when it parses as true and keeps the received spelling, so
      // "TRUE" is forwarded as "TRUE".
      if (Boolean.parseBoolean(isPreview)) {
        safetyURL.appendParamToUrl("isPreview", isPreview);
      }
      safetyURL.appendParamToUrl("isHyperlink", "true");
      safetyURL.appendParamToUrl("extReportId", extReportId);
      safetyURL.appendParamToUrl("paramCacheId", paramCacheId);
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 用户报表管理功能按钮，或者点击轻报表移交按钮进入轻报表移交页面
   *
   * @param request
   * @param response
   */
  public void doExtReportHandOverEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

      //直接检测app是否有权限
      AppInfo app = AppMetadataCache.getAppInfo(appID);
      // Same app-level gate as the manage entrance, evaluated before the hand-over specific
      // permission.
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }

      LoginUtil.checkReplicatedLogin(qingIntegratedContext);

      //判断用户是否有移交权限
      checkQingReportHandOverPermission();

      String title = Messages.getMLS(qingIntegratedContext, "qingRptHandOverTitle", "轻报表管理-移交", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-hand-over.html");
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 点击数据集预览进入数据集预览页面
   *
   * @param request
   * @param response
   */
  public void doPreviewDataSetEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      QingContext qingContext = new QingIntegratedContext();

      LoginUtil.checkReplicatedLogin(qingContext);
      String dataSetName = request.getParameter("dataSetName");
      String dataSetId = request.getParameter("dataSetId");
      String cacheId = request.getParameter("cacheId");

      ISafetyURL safetyURL = createSafetyURL(request, dataSetName, "dataset-preview.html");
      safetyURL.appendParamToUrl("cacheId", cacheId);
      safetyURL.appendParamToUrl("dataSetId", dataSetId);
      safetyURL.appendParamToUrl("dataSetName", dataSetName);
      // A missing isPreset is sent as "false", marking the dataset as not preset.
      safetyURL.appendParamToUrl("isPreset", request.getParameter("isPreset") == null ? "false" : request.getParameter("isPreset"));
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }

  /**
   * 预览快照进入的页面
   *
   * @param request
   * @param response
   */
  public void doPreviewSnapEntrance(HttpServletRequest request, HttpServletResponse response) {
    try {
      checkQingReportLicense();

      String extReportId = request.getParameter("extReportId");
      String snapId = request.getParameter("snapId");
      String snapName = request.getParameter("snapName");
      String snapGroupType = request.getParameter("snapGroupType");

      // The snap name doubles as the page title, and every snap parameter is forwarded as
      // received.
      ISafetyURL safetyURL = createSafetyURL(request, snapName, "extreport-runtime.html");
      safetyURL.appendParamToUrl("extReportId", extReportId);
      safetyURL.appendParamToUrl("snapId", snapId);
      safetyURL.appendParamToUrl("snapName", snapName);
      safetyURL.appendParamToUrl("snapGroupType", snapGroupType);
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    } catch (Throwable e) {
      handlerException(request, response, e);
    }
  }


  /**
   * 文件上传，调起Qing服务处理
   *
   * @param request
   * @param response
   */
  public void upload(HttpServletRequest request, HttpServletResponse response) throws IOException, FileUploadException {
    try {
      QingContext qingContext = new QingIntegratedContext();

      // Only the first file item is passed on; further items are ignored and an empty list leaves
      // the response untouched.
      List<FileItem> fileItems = getFileItem(request);
      if (!fileItems.isEmpty()) {
        FileItem fileItem = fileItems.get(0);

        //Qing提供的受保护的文件上传方法
        QingSharedAction.protectedUpload(qingContext, appID, fileItem, request, response);
      }
    }catch (IOException e){
      writeErrorJsonResponse(e,response);
    }catch (FileUploadException e){
      writeErrorJsonResponse(e,response);
    }
  }

  /**
   * hession接口，按isSync同步或异步分发请求
   *
   * @param request
   * @param response
   * @throws IOException
   */
  public void doHession(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The method name is compared case-sensitively with "POST"; other methods get handlerError
    // with an empty code before the body is read.
    if (!request.getMethod().equals("POST")) {
      handlerError(request, response, "");
      return;
    }
    QingContext qingContext = new QingIntegratedContext();
    String objectId = request.getParameter("id");
    String clientID = request.getParameter("clientID");
    String callID = request.getParameter("callID");
    String isSync = request.getParameter("isSync");
    // Content type is set before any branch writes, so faults and file streams share it.
    response.setContentType("x-application/hessian");

    // 取得参数
    InputStream in = request.getInputStream();
    // The whole request body is buffered in memory before the license check, so it is consumed
    // even when the license check then fails.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    IOUtil.copy(in, byteArrayOutputStream);
    byte[] requestBytes = byteArrayOutputStream.toByteArray();

    try {
      checkQingReportLicense();

      byte[] result = null;
      // isSync must parse as true for the synchronous path; any other value, including a missing
      // one, takes the asynchronous path keyed by clientID and callID.
      if (Boolean.parseBoolean(isSync)) {
        result = (byte[]) QingWebRequestDispatcher.synDispatcher(qingContext, appID, "Hessian", "invoke", new Object[]{objectId, requestBytes});
        // The synchronous reply is decoded into a response wrap so handleHessianResult can tell
        // error from success.
        AbstractResponseWrap data = AbstractResponseWrap.decodeFromBytes(result);

        handleHessianResult(response, qingContext, data);
      } else {
        result = (byte[]) QingWebRequestDispatcher.asynDispatcher(qingContext, appID, "Hessian", clientID, callID, "invoke", new Object[]{objectId, requestBytes});
        // A null asynchronous reply writes nothing here; doHessionPolling can later fetch the
        // result stored under the same clientID and callID.
        if (result != null) {
          ServerRemoteCallMessage serverMessage = new ServerRemoteCallMessage();
          serverMessage.fromJson(new String(result, "UTF-8"));
          handleHessianResult(response, qingContext, serverMessage.getData());
        }
      }
    } catch (AbstractQingException e) {
      handleHessianException(response, e);
    }
  }

  /**
   * 异步hession接口，用于长时间任务的轮询请求
   *
   * @param request
   * @param response
   * @throws IOException
   */
  public void doHessionPolling(HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (!request.getMethod().equals("POST")) {
      handlerError(request, response, "");
      return;
    }
    QingContext qingContext = new QingIntegratedContext();
    String clientID = request.getParameter("clientID");
    String callID = request.getParameter("callID");
    response.setContentType("x-application/hessian");

    // A stored result for this clientID and callID takes precedence over the liveness checks
    // below.
    ServerRemoteCallMessage serverMessageWraper = ClientCallManager.getCallResult(clientID, callID);
    Object data = null;
    if (serverMessageWraper != null) {
      data = serverMessageWraper.getData();
    } else {
      // If neither checker reports the call as stopped, data stays null and handleHessianResult
      // writes nothing, so this poll returns an empty body.
      if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.Web, clientID, callID, true)) {
        // The Web checker is consulted first; a stopped call is reported as an error wrap with
        // code 0.
        data = new ResponseErrorWrap(0, "web server stop call");
      } else if (!ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.RPCServer, clientID, callID, true)) {
        // Reached only when the Web checker still sees the call working.
        data = new ResponseErrorWrap(0, "rpc server stop call");
      }
    }

    // With null data nothing is written and the poll gets an empty body.
    handleHessianResult(response, qingContext, data);
  }

  /**
   * 快照中心入口
   *
   * @param request
   * @param response
   */
  public void doSnapCenterEntrance(HttpServletRequest request, HttpServletResponse response){
    try {
      checkQingReportLicense();
      // The module check comes after the general license check and throws when the snap center
      // module is not licensed or not permitted.
      checkQingReportSnapCenterModule();

      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

      AppInfo app = AppMetadataCache.getAppInfo(appID);
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }
      LoginUtil.checkReplicatedLogin(qingIntegratedContext);

      String title = Messages.getMLS(qingIntegratedContext, "snapCenterPageTitle", "快照中心", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-snapcenter.html");
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    }catch (Throwable e){
      handlerException(request,response,e);
    }
  }

  /**
   * 调度管理入口
   * @param request
   * @param response
   */
  public void doScheduleCenterEntrance(HttpServletRequest request, HttpServletResponse response){
    try {
      // The sourceId parameter is forwarded to the page under the name scheduleId.
      String scheduleId = request.getParameter("sourceId");
      checkQingReportLicense();
      // The schedule center is gated by the same snap center module check.
      checkQingReportSnapCenterModule();

      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

      AppInfo app = AppMetadataCache.getAppInfo(appID);
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }
      LoginUtil.checkReplicatedLogin(qingIntegratedContext);

      String title = Messages.getMLS(qingIntegratedContext, "scheduleCenterPageTitle", "调度管理", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-snap-schedule.html");
      safetyURL.appendParamToUrl("scheduleId", scheduleId);
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    }catch (Throwable e){
      handlerException(request,response,e);
    }
  }

  /**
   * 用户创建内容统计入口
   *
   * @param request
   * @param response
   */
  public void doCreateStatisticEntrance(HttpServletRequest request, HttpServletResponse response){
    try {
      checkQingReportLicense();
      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();

      AppInfo app = AppMetadataCache.getAppInfo(appID);
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }

      LoginUtil.checkReplicatedLogin(qingIntegratedContext);

      // This title lookup uses the getMLS overload without a context, unlike most entrances.
      String title = Messages.getMLS("createStatisticPageTitle", "用户创建内容统计", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-create-statistic.html");
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    }catch (Throwable e){
      handlerException(request,response,e);
    }
  }

  /**
   * 发布内容访问统计入口
   *
   * @param request
   * @param response
   */
  public void doAccessStatisticEntrance(HttpServletRequest request, HttpServletResponse response){
    try {
      checkQingReportLicense();

      QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
      AppInfo app = AppMetadataCache.getAppInfo(appID);
      boolean hasPermission = app != null && PermissionServiceHelper.checkUserBizApp(Long.valueOf(qingIntegratedContext.getUserId()), app.getId());
      if (!hasPermission) {
        handlerError(request, response, "noPermission", "");
        return;
      }

      LoginUtil.checkReplicatedLogin(qingIntegratedContext);
      String title = Messages.getMLS("accessStatisticPageTitle", "发布内容访问统计", ProjectName.EXTREPORT_WEBACTIONS);

      ISafetyURL safetyURL = createSafetyURL(request, title, "extreport-access-statistic.html");
      safetyURL.appendParamToUrl("access_token", RequestContext.get().getGlobalSessionId());
      safetyURL.sendRedirect(response);
    }catch (Throwable e){
      handlerException(request,response,e);
    }
  }

  /**
   * 异常处理总是返回客户端异常信息的方法
   *
   * @param response
   * @param e
   * @throws IOException
   */
  private void handleHessianException(HttpServletResponse response, Exception e) throws IOException {
    // The fault is logged before being written back to the client.
    OutputStream out = response.getOutputStream();
    // 做日志打印
    LogUtil.error(e.getMessage(), e);

    Hessian2Output hessian2Output = new Hessian2Output(out);
    // A license exception uses its numeric error code as the fault code; any other exception uses
    // its message as both fault code and message.
    if (e instanceof QingReportLicenseException) {
      hessian2Output.writeFault(String.valueOf(((QingReportLicenseException) e).getErrorCode()), e.getMessage(), null);
    } else {
      hessian2Output.writeFault(e.getMessage(), e.getMessage(), null);
    }

    // Closing the Hessian output flushes the fault into the response stream.
    hessian2Output.close();
  }

  /**
   * 处理hession接口请求的结果
   *
   * @param response
   * @param qingContext
   * @param data
   * @throws IOException
   */
  private void handleHessianResult(HttpServletResponse response, QingContext qingContext, Object data) throws IOException {
    // Null data writes nothing, and a data object of any other type than the two wraps also writes
    // nothing.
    if (data != null) {
      if (data instanceof ResponseErrorWrap) {
        ResponseErrorWrap responseErrorWrap = (ResponseErrorWrap) data;
        // The error code is turned into a string by concatenation, so code 0 becomes the fault
        // code "0".
        String errorCode = responseErrorWrap.getErrorCode() + "";
        OutputStream out = response.getOutputStream();
        String errorMessage = responseErrorWrap.getErrorMessage();
        Hessian2Output hessian2Output = new Hessian2Output(out);
        hessian2Output.writeFault(errorCode, errorMessage, null);
        hessian2Output.close();
      } else if (data instanceof ResponseSuccessWrap) {
        ResponseSuccessWrap successWrap = (ResponseSuccessWrap) data;
        Object dataObj = successWrap.getData();

        // The success payload's string form is used as the key of an EXPORT temp file, whose bytes
        // are copied straight into the response stream.
        ServerFileAccesser.loadFile(qingContext, appID, dataObj.toString(), QingTempFileType.EXPORT, response.getOutputStream());
      }
    }

  }

  /**
   * Service app name for the license-service dispatch; it holds the same value as appID.
   */
  private static final String QING_RPT = "qing_rpt";

  private void checkQingReportSnapCenterModule() throws AbstractQingException {
    // The license service answers with an Integer status, and 0 is the only status that lets the
    // method return normally.
    int checkResult = ((Integer) QingMServiceDispatcher.dispatch(QING_RPT, "QingLicenseService", "checkQingReportSnapCenterModule", new Object[0]));
    switch (checkResult){
      case 0:
        // When licensed, the user must also hold the snap center permission item, checked for the
        // entity QING_RPT_SNAPCENTER with QUERY_HANDOVER_PERMITEMID.
        AppInfo app = AppMetadataCache.getAppInfo(appID);

        //判断快照中心模块权限
        QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
        boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingIntegratedContext.getUserId()), app.getId(), QING_RPT_SNAPCENTER, QUERY_HANDOVER_PERMITEMID);
        if (!hasPermission){
          throw new QingReportLicenseException(Messages.getMLS(qingIntegratedContext, "noSnapCenter", "没有快照中心权限，请联系管理员分配权限",ProjectName.EXTREPORT_WEBACTIONS));
        }
        break;
      // 未授权快照中心模块
      case 3010007:
        // Throws the shared preset exception instance instead of building a new one.
        throw QingReportLicenseException.NoSnapCenterModuleException;
      default:
        // Any other status is reported as a generic license check failure.
        throw new QingReportLicenseException("check Qing Report SnapCenter License failed");
    }
  }

  private void checkQingReportHandOverPermission()throws QingReportLicenseException{
    AppInfo app = AppMetadataCache.getAppInfo(appID);

    //判断移交权限
    QingIntegratedContext qingIntegratedContext = new QingIntegratedContext();
    // The hand-over check uses the QING_RPT_HANDOVER entity with QUERY_HANDOVER_PERMITEMID for the
    // current user id.
    boolean hasPermission = PermissionServiceHelper.checkPermission(Long.valueOf(qingIntegratedContext.getUserId()), app.getId(), QING_RPT_HANDOVER, QUERY_HANDOVER_PERMITEMID);
    if (!hasPermission) {
      // The denial message is looked up under the shared web-actions project name, unlike the
      // other messages in this class.
      throw new QingReportLicenseException(Messages.getMLS(qingIntegratedContext, "noHandOverPerm", "没有移交权限，请联系管理员分配权限", ProjectName.QING_SHARED_WEBACTIONS));
    }
  }
}
