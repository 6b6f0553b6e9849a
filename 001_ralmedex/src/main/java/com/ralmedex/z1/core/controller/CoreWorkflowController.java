/*
 * Exposes workflow administration over HTTP as Spring MVC handlers. Each handler parses query
 * parameters or a JSON body, delegates to BaseProcessService or WorkFlowServiceImpl for work on
 * models, deployments, process instances or tasks, and wraps the outcome in RetVo or RetPageVo.
 * Two GET handlers only return view names for pages. The process image and model export handlers
 * write bytes straight to the servlet response instead of returning a wrapper. Requests share no
 * state except the injected service beans, so the handlers can be called in any order.
 */
package com.ralmedex.z1.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralmedex.z1.core.base.BaseController;
import com.ralmedex.z1.core.base.RetPageVo;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.base.RetVo.retstate;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.workflow.entity.DeploymentVo;
import com.ralmedex.z1.core.workflow.entity.ListernerVo;
import com.ralmedex.z1.core.workflow.service.BaseProcessService;
import com.ralmedex.z1.core.workflow.service.WorkFlowServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.TaskService;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Model;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Controller
@RequestMapping(value = "/core/workflow/")
public class CoreWorkflowController extends BaseController  {
	/**
	 * Handles model listing and changes, deployment, diagram images, XML import and export, and
	 * task delegation.
	 */
	@Autowired
	private BaseProcessService processService;
	
	/**
	 * Handles starting and completing process instances and the task and log queries.
	 */
	@Autowired
	private WorkFlowServiceImpl workFlowServiceImpl;
	
	@Autowired
	private CoreOrgService  coreOrgService;
	
	@Autowired
	private TaskService taskService; 
	
	/**
	 * The returned string is a view name resolved by the view resolver, not a response body.
	 */
	@RequestMapping(value="/",method = RequestMethod.GET)
	public String main(){
		return "manager/workflow/main_workflow";
	}
	
	@RequestMapping(value="/monitor",method = RequestMethod.GET)
	public String monitorMain(){
		return "manager/coreworkflowmonitor/main_coreworkflowmonitor";
	}

	@ResponseBody
	@RequestMapping(value = "model/query", method = RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String, Object> params) {
		String orgid = (String) params.get("ORGID");
		// Form parameters arrive as strings, so a missing or non-numeric limit or page makes
		// Integer.parseInt throw NumberFormatException before any query runs.
		Integer limit = Integer.parseInt((String) params.get("limit"));
		Integer page = Integer.parseInt((String) params.get("page"));
		 List<Model> models = processService.modelList(orgid, limit, page);
		 // JSON.toJSON keeps list order, so row i of the array belongs to models.get(i) and gets
		 // that model's functionId.
		 JSONArray rows = (JSONArray) JSON.toJSON(models);
		 for (int i = 0; i < models.size(); i++) rows.getJSONObject(i).put("functionId", processService.getFunctionId(models.get(i)));
		 // The total is counted separately because the page holds at most limit rows, and the grid
		 // needs the count over all pages.
		 int total = processService.modelListTotalCount(orgid);
		 RetPageVo ret = RetPageVo.getNewInstance(retstate.OK, null,
				rows);
		 ret.setTotal(total);
		 ret.setisAspectPage(false);
		 return ret;
	}
	
	@ResponseBody
	@RequestMapping(value = "model/add", method = RequestMethod.PUT)
	public RetVo add(@RequestBody JSONObject body) {
		 // One JSON body supplies both the model fields and a separate functionId string, which is
		 // passed alongside the entity.
		 return processService.addModel(body.toJavaObject(ModelEntity.class), body.getString("functionId"));
	}
	
	@ResponseBody
	@RequestMapping(value="model/remove",method = RequestMethod.DELETE)
	public RetVo remove(@RequestBody Map<String,Object>params){
		List<String> ids = (List<String>) params.get("ids");
		// OK is returned whatever deleteModel does; a failure shows up only as an exception.
		processService.deleteModel(ids);
		return RetVo.getNewInstance(RetVo.retstate.OK, "",null);
	}
	
	@ResponseBody
	@RequestMapping(value = "model/modify", method = RequestMethod.POST)
	public RetVo modify(@RequestBody JSONObject body) {
		return processService.modifyModel(body.toJavaObject(ModelEntity.class), body.getString("functionId"));
	}

	@ResponseBody
	@RequestMapping(value = "/depolyment",method = RequestMethod.GET)
	public RetVo deployMemtQuery(String dwid) {
			List<DeploymentVo> ret = processService.deploymentList(dwid);
			return RetVo.getNewInstance(RetVo.retstate.OK, "",ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "/task",method = RequestMethod.GET)
	public RetVo runingTask(@RequestParam(value = "dwid",required = false) String dwid) {
			// Performs the same deployment lookup as the deployment handler, with dwid optional.
			List<DeploymentVo> ret = processService.deploymentList(dwid);
			return RetVo.getNewInstance(RetVo.retstate.OK, "",ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "/start/{businessKey}/{procdefkey}",method =RequestMethod.PUT)
	public RetVo start(@PathVariable("procdefkey") String processdefkey,
			@PathVariable("businessKey") String businessKey) throws Exception {
		// Starts with an empty variable map. A blank id means no instance was started; on success
		// the id is returned in the message field.
		String pid = workFlowServiceImpl.startProcess(processdefkey, businessKey, new HashMap<String, Object>(1));
		if(StringUtils.isNotBlank(pid)){
			return RetVo.getNewInstance(RetVo.retstate.OK, pid,null);
		}
		return RetVo.getNewInstance(RetVo.retstate.ERROR, "无法启动流程",null);
	}
	
	@RequestMapping(value = "/processimage/{processinstanceid}",method = RequestMethod.GET)
	public void getProcessImage(@PathVariable("processinstanceid") String processinstanceid,
			HttpServletResponse response) throws IOException {
		// The stream is closed in the finally block even if writing fails. Bytes are copied one at
		// a time until read returns -1.
		InputStream is = processService.generateProcessImage(processinstanceid);
		try {
			int ch=0;
			ServletOutputStream os = response.getOutputStream();
			response.setContentType("image/png");//设置流输出类型
			while((ch=is.read())!=-1){
				os.write(ch);
			}
		} finally {
			is.close();
		}
		
	}
	
	@ResponseBody
	@RequestMapping(value = "/model/copyto",method = RequestMethod.POST)
	public RetVo copyTo(@RequestBody Map<String, Object> params) throws Exception{
		// srcids and descids are JSON arrays, which the body deserializes as lists.
		workFlowServiceImpl.copyTo((List<String>)params.get("srcids"), (List<String>)params.get("descids"));
		return RetVo.getNewInstance(retstate.OK, "", null);
	}
	

	@ResponseBody
	@RequestMapping(value = "/model/deploy",method = RequestMethod.POST)
	public RetVo deploy(@RequestBody Map<String, Object> params) throws Exception {
		List<String> ids = (List<String>) params.get("ids");
		// Models deploy one by one in list order. An exception stops the loop, and models deployed
		// before it stay deployed.
		for (String id : ids) {
			processService.depolyModel(id);
		}
		return RetVo.getNewInstance(retstate.OK, "", null);
	}

	@RequestMapping(value = "/model/export",method = RequestMethod.GET)
	public void export(@RequestParam String modelId, HttpServletRequest request,
			HttpServletResponse response
			)
			throws Exception {
		// On success the message holds the file name and obj holds the content stream; on failure
		// obj holds the exception.
		RetVo ret = processService.exportModel(modelId);
		if (ret.getState() == retstate.OK) {
			String userAgent = request.getHeader("User-Agent");
			String filename = "";
			String fireFoxName = "Firefox";
			// For Firefox the name is sent as a MIME encoded-word, "=?UTF-8?B?" plus Base64 plus
			// "?=". Other browsers get URLEncoder output, so "a b.xml" becomes "a+b.xml".
			if (userAgent != null && userAgent.contains(fireFoxName)) {
				filename = "=?UTF-8?B?"
						+ Base64.encodeBase64String(ret.getMsg().getBytes("UTF-8")) + "?=";
			} else {
				filename = URLEncoder.encode(ret.getMsg(), "UTF-8");
			}
			response.setContentType("multipart/form-data");
			response.setHeader("Content-Disposition", "attachment; filename=" + filename);
			IOUtils.copy((InputStream) ret.getObj(), response.getOutputStream());
			response.flushBuffer();
		} else {
			// Rethrowing lets Spring's exception handling produce the error response instead of a
			// file.
			throw (Exception) ret.getObj();
		}
	}

	@ResponseBody
	@RequestMapping(value = "/model/import",method = RequestMethod.POST)
	public RetVo importXml(@RequestParam String modelId,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Every uploaded file is imported into the same modelId in upload order. The first failure
		// throws, and files after it are not imported.
		List<InputStream> xmlfiles = uploadStream(request, response);
		RetVo ret = null;
		for (InputStream in : xmlfiles) {
			ret = processService.importModel(modelId, in);
			if (ret.getState() == RetVo.retstate.OK) {
			} else {
				throw (Exception) ret.getObj();
			}
		}
		// Returns the last file's result, or null when the request had no files.
		return ret;
	}

	protected List<InputStream> uploadStream(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		List<InputStream> ret = new ArrayList<InputStream>();
		// The resolver here only tests whether the request is multipart. The cast below needs the
		// request to be already wrapped as a MultipartHttpServletRequest. A non-multipart request
		// yields an empty list.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(request
				.getSession().getServletContext());
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator<String> iterator = multiRequest.getFileNames();

			while (iterator.hasNext()) {
				MultipartFile multiFile = multiRequest.getFile(iterator.next());
				// Empty slots are skipped. The streams are returned open and are not closed in
				// this method.
				if (multiFile != null) {
					// 直接获得系统的輸入流，用这个输入流来读入xml文件
					InputStream in = multiFile.getInputStream();
					ret.add(in);
				}
			}
		}
		return ret;
	}
	
	@ResponseBody
	@RequestMapping(value = "/strategy",method = RequestMethod.GET)
	public RetVo strategylist() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		List<ListernerVo> lis = 	workFlowServiceImpl.getAllListeners();
		return RetVo.getNewInstance(RetVo.retstate.OK, "",lis);
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/orgtree",method = RequestMethod.GET)
	public RetVo orgTreelist(@RequestParam("node") String node){
		// node is the id of the tree node being expanded; the second filter argument is passed as
		// null.
		List<BdOrg> lis = 	coreOrgService.findOrglist(node,null);
		return RetVo.getNewInstance(RetVo.retstate.OK, "",lis);
	}
	
	/**
	 * 作为测试
	 */
	@ResponseBody
	@RequestMapping(value = "/debugStartProcessTest",method = RequestMethod.GET)
	public RetVo debugStartProcessTest() {
		// Starts a process with a fixed key and returns OK without checking the result.
		workFlowServiceImpl.debugStartProcessTest("ZICCZ");	
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}
	
	@ResponseBody
	@RequestMapping(value = "model/querytask", method = RequestMethod.POST)
	public RetPageVo querytask(@RequestParam Map<String, Object> params) {
		List<Map<String, String>> models=null;
		// Without ORGID no query runs, and rows are null. No total is set on the result.
		if (params.containsKey("ORGID")){
			// The parameters are copied, so the rewritten values go to the service without
			// changing the request map.
			Map<String, Object> map = new HashMap<String, Object>(params);
			String orgid = params.get("ORGID").toString();
			// Values are wrapped as quoted LIKE patterns; an ORGID of 0101 becomes '%0101%'.
			map.put("ORGID", "'%"+orgid+"%'");
			if(params.containsKey("KEYVALUE") && StringUtils.isNotBlank(params.get("KEYVALUE").toString())){
				map.put("KEYVALUE", "'%"+params.get("KEYVALUE").toString()+"%'");
			}else{
				// A missing or blank KEYVALUE is sent as null rather than as an empty pattern.
				map.put("KEYVALUE", null);
			}
		models = workFlowServiceImpl.findRunTaskByOrg(map);
		}
		return RetPageVo.getNewInstance(retstate.OK, null,
				models);
	}
	
	@ResponseBody
	@RequestMapping(value = "model/deletetask", method = RequestMethod.DELETE)
	public RetVo deletetask(@RequestBody Map<String, String> map) throws Exception {
		// Passes a fixed deletion reason along with the body map.
		return workFlowServiceImpl.deleteTaskByMap(map,"管理人员删除");
	}
	
	@ResponseBody
	@RequestMapping(value = "model/finishtask", method = RequestMethod.POST)
	public RetVo finishtask(@RequestBody String taskids) throws Exception {
		// The body is a raw comma-separated string, so "t1,t2" becomes ["t1","t2"]. An exception
		// on one id stops the rest, and ids already completed stay completed.
		String[] taskidlist=taskids.split(",");
		for (String id:taskidlist) {
			workFlowServiceImpl.forceCompleteProcessById(id);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	//drawback
	@ResponseBody
	@RequestMapping(value = "model/revoketask", method = RequestMethod.POST)
	public RetVo revoketask(@RequestBody String taskids) throws Exception {
		String[] taskidlist=taskids.split(",");
		for (String id:taskidlist) {
			// Each id is completed with an empty variable map and the three flags as given. As in
			// the finish handler, the first failure stops the loop.
			workFlowServiceImpl.completeProcess(id, new HashMap<String, Object>(1), true,false,false);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "model/agenttask", method = RequestMethod.POST)
	public RetVo agenttask(@RequestBody Map<String, Object> params) throws Exception {
		// A missing taskid causes a NullPointerException on toString.
		String taskid=params.get("taskid").toString();
		List<String> listuserids=(List<String>) params.get("userids");
		return processService.agentTask(taskid,listuserids);
	}

	@ResponseBody
	@RequestMapping(value = "model/findliuc", method = RequestMethod.POST)
	public RetVo findliuc(@RequestBody String processid) throws Exception {
		// The raw request body is used as the process instance id.
		return RetVo.getNewInstance(RetVo.retstate.OK, "",workFlowServiceImpl.getWorkLogbyProcessInstanceId(processid));
	}
	
	@ResponseBody
	@RequestMapping(value = "model/getformdata", method = RequestMethod.POST)
	public RetVo getformdata(@RequestBody String processid) throws Exception {
		if(StringUtils.isNotBlank(processid)){
		// Only the text before the first comma is used, so "p1,t9" gives "p1". A blank body
		// returns OK with no data.
		String processInstanceId=processid.split(",")[0];
		List<Map<String, String>> params=workFlowServiceImpl.getTaskFormDatasByProcessId(processInstanceId);
		return RetVo.getNewInstance(RetVo.retstate.OK, "",params);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "",null);
	}
	
	
	@ResponseBody
	@RequestMapping(value = "startprocess")
	public RetVo startprocess(@RequestBody Map<String, Object> map) throws Exception {
		String processkeyName="processkey";
		// The whole body, including the processkey entry itself, is passed as process variables.
		if(!map.containsKey(processkeyName))return RetVo.getNewInstance(retstate.ERROR, "缺少流程key", null);
		workFlowServiceImpl.startProcess((String) map.get(processkeyName), map);
        return RetVo.getNewInstance(retstate.OK, "", null);
	}
	
	@ResponseBody
	@RequestMapping(value = "updateprocess")
	public RetVo updateprocess(@RequestBody Map<String, Object> map) throws Exception {
		String processidName="processid";
		if(!map.containsKey(processidName))return RetVo.getNewInstance(retstate.ERROR, "缺少流程ID", null);
		// Like startprocess, this mapping names no HTTP method, so any method reaches it. The
		// whole body goes to the service as variables.
		workFlowServiceImpl.completeProcess((String) map.get(processidName), map);
        return RetVo.getNewInstance(retstate.OK, "", null);
	}
}
