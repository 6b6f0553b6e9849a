/*
 * Holds the shared string keys, formats and labels used for workflow variables, log lines and form
 * flags; WorkFlowUtil builds its user log text from LOG_USER_FORMAT and its process ids from the
 * separator here.
 */
package com.ralmedex.z1.core.workflow.util;

public class WorkFlowConst {
	//log信息
    public static final String LOG_FORMAT = "%s|%s|%s";
    /**
     * Fills the name, then the role and dept joined with no separator between them: "A", "R", "D"
     * gives "A(RD)".
     */
    public static final String LOG_USER_FORMAT = "%s(%s%s)";
    
    //processInstanceBussKey 间隔标志
    public static final String FLAG_BUSSKEYKEY_SPLIT = "-";
    
    /**
     * 标准流程的processid，流程ID是写死的
     */
    public static final String KEY_STD_PROCESSID = "9C876276D8884BFF94DF343E2A4EED7D";

    //启动流程参数
    public static final String KEY_START_USER_ID = "start_userid";
    /**
     * The start_ prefix keeps the initiator's ids apart from the current operator's keys below.
     */
    public static final String KEY_START_ROLE_ID = "start_roleid";
    public static final String KEY_START_DEPT_ID = "start_deptid";
    public static final String KEY_START_ORG_ID = "start_orgid";
    public static final String KEY_START_ORG_CODE = "start_orgcode";
    public static final String KEY_START_DEPT_CODE = "start_deptcode";
    public static final String KEY_START_ROLE_CODE = "start_rolecode";
    public static final String KEY_START_USER_CODE = "start_usercode";
    
    //当前操作人
    public static final String KEY_CURRENT_USER_ID = "userid";
    /**
     * These values are the same strings as the plain KEY_ group further down, so both sets of
     * names address the same map entries, and a put through one overwrites the other.
     */
    public static final String KEY_CURRENT_ROLE_ID = "roleid";
    public static final String KEY_CURRENT_DEPT_ID = "deptid";
    public static final String KEY_CURRENT_ORG_ID = "orgid";
    public static final String KEY_CURRENT_ORG_CODE = "orgcode";
    public static final String KEY_CURRENT_DEPT_CODE = "deptcode";
    public static final String KEY_CURRENT_ROLE_CODE = "rolecode";
    public static final String KEY_CURRENT_USER_CODE = "usercode";    
    /**
     * This is the only current-operator key that has no counterpart in the plain KEY_ group.
     */
    public static final String KEY_CURRENT_ROLE_LEV = "rolelev";    
     
    //CXT参数
    public static final String KEY_PARAMS = "cxt";
    
    //操作人员等信息
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_ROLE_ID = "roleid";
    public static final String KEY_DEPT_ID = "deptid";
    public static final String KEY_ORG_ID = "orgid";
    public static final String KEY_ORG_CODE = "orgcode";
    public static final String KEY_DEPT_CODE = "deptcode";
    public static final String KEY_ROLE_CODE = "rolecode";
    public static final String KEY_USER_CODE = "usercode";

    /**
     * 处理结果，设置流向判断，通过此值判断流程流向。。。。。即由此值确定为 退回、提交/送审        
     */
    public static final String KEY_CONFIRM = "confirm";
    
    /**
     * 意见
     */
    public static final String KEY_COMMENT = "comment";
    
    /**
     * 是否取回处理
     */
    public static final String KEY_ISGETBACK = "isGetBack";
    
    /**
     * 取回候选人
     */
    public static final String KEY_GETBACK_CANDIATES = "getBackCandiates";
    
    /**
     * 取回指派人
     */
    public static final String KEY_GETBACK_ASSIGNED = "getBackAssigned";
    
    /**
     * 流程操作类型
     */
    public static final String KEY_OPERATE = "operate";
    
    /**
     * Nine constants whose ordinals run 0 to 8 in the order written, so inserting one shifts the
     * ordinal of every later constant.
     */
    public static enum ConfirmResult {
    	cfTuih, //退回
    	cfTij, //提交
    	cfTongy, //同意
    	cfButy, //不同意
    	cfQuhui, //取回
    	cfWanc, //完成
    	cfKais, //开始
    	cfBufty, //部分同意
    	cfDaicl //待处理
    }
    
    /**
     * Nine display labels, the same number as ConfirmResult has constants.
     */
    public static final String[] CONFIRMRESULTTEXT = new String[] { "退回", "提交/送审", "不同意", "同意", "取回", "完成", "开始", "部分同意", "待处理" };

    /**
     * Unlike the other fields this one is not final, so it is not a compile-time constant: readers
     * get its current value at run time rather than a copy inlined when they were compiled.
     */
    public static String FWENCODING = "UTF-8";

	/**
	 * Form flag keys, one for each action a form can offer.
	 */
	public static final String FRM_CANTUIHUI = "canTuih";
	public static final String FRM_CANSONGS = "canSongs";
	public static final String FRM_CANTONGY = "canTongy";
	public static final String FRM_CANBUTY = "canButy";


	public static final String KEY_USERS = "users";

}
