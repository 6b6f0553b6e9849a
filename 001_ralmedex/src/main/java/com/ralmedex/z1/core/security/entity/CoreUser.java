/*
 * Holds one user record as a mutable bean: each column is a private field reached through a
 * get/set pair, and nothing here checks values or links one field to another. Most String setters
 * trim their argument and pass null through. The SESSIONID, LASTDEPTID and TOKENID setters store
 * strings untouched, and Short, BigDecimal and Date setters store the given object as is.
 * getMAINTABLENAME_ZLFW and its no-argument partner pin the inherited MAINTABLENAME_ZLFW field to
 * "CORE_USER", so reading it through the getter always yields that name.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.z1.core.base.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 用户
 */
public class CoreUser extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String RWID;

	// 类型编码
	private String OBJCODE;

	// 类型名称
	private String OBJNAME;

	// 审批人
	private String AUDITOR;

	// 职级ID
	private String ZHIJID;

	// 地址
	private String DIZ;

	// 错误次数
	private Short ERRORNUM;

	// 工号
	private String GONGH;
	// IP
	private String IP;

	// 是否通过审核
	private Short ISPASSED;

	// 是否顶级管理员
	private Short ISTOPMGR;

	// Is USED
	private Short ISUSED;

	// 锁定时间
	private Date LOCKTIME;

	// 管理的部门IDS
	private String MNGDEPIDS;

	// 管理的部门名称
	private String MNGDEPNS;

	// 机构
	private String ORGID;

	// Password
	private String PSW;

	// 角色选择的ID字符串
	private String ROLEIDS;

	// 角色选择的名称字符串
	private String ROLENS;

	// 角色数量
	private BigDecimal ROLENUM;

	// 身份证号
	private String SHENFZH;

	/**
	 * Short column whose setter stores any value, null included, with no range check.
	 */
	private Short SHIFZB;

	// 手机号
	private String SHOUJH;

	// 头像
	private String TOUX;

	// VIEWS
	private String VIEWS;

	// 性别
	private Short XINGB;

	// 邮箱
	private String YOUX;

	// 账号名
	private String ZHANGHM;

	// 审批时间
	private Date AUDITTIME;

	// 出生日期
	private Date CHUSRQ;

	// 奖惩描述
	private String JIANGBM;

	// 紧急联系人手机号
	private String JINJLXRSJH;

	// 紧急联系人
	private String JINJLXR;

	// 专业
	private String ZHUANY;

	// 毕业院校
	private String BIYYX;

	// 学历编号
	private String XUEL_ID;

	// 政治面貌ID
	private String ZHENGZMM_ID;

	// 参加工作日期
	private String CANJGZRQ;

	// 民族ID
	private String MINZ_ID;

	// 籍贯ID
	private String JIG_ID;

	// 描述
	private String DES;

	// 单位性质
	private String DANWXZLXID_ZL;

	// 创建时间
	private Date SYS_CREATETIME;

	// 创建者
	private String SYS_CREATOR;

	// 最后修改者
	private String SYS_MODIFYBY;

	// 修改时间
	private Date SYS_MODIFYTIME;

	// 排序序号
	private BigDecimal SYS_SORT;

	// 上级ID
	private String SYS_PID;

	// 上次登录时间
	private Date ZUIHDLSJ;

	// 上次修改登录密码时间
	private Date ZUIHXGMMSJ;

	// 标记期限
	private Short BIAOJQX;

	// sessionId
	private String SESSIONID;

	private String LASTDEPTID;// 登陆的机构id
	private String TOKENID;// token的id
	private Short SYS_STATUS;// 系统状态

	public String getRWID() {
		return this.RWID;
	}

	public void setRWID(String RWID) {
		// Trims before storing, so " 0012 " becomes "0012". Null stays null rather than turning
		// into an empty string, and an all-space input becomes the empty string.
		this.RWID = RWID == null ? null : RWID.trim();
	}

	public String getOBJCODE() {
		return this.OBJCODE;
	}

	public void setOBJCODE(String OBJCODE) {
		this.OBJCODE = OBJCODE == null ? null : OBJCODE.trim();
	}

	public String getOBJNAME() {
		return this.OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME == null ? null : OBJNAME.trim();
	}

	public String getAUDITOR() {
		return this.AUDITOR;
	}

	public void setAUDITOR(String AUDITOR) {
		this.AUDITOR = AUDITOR == null ? null : AUDITOR.trim();
	}

	public String getZHIJID() {
		return this.ZHIJID;
	}

	public void setZHIJID(String ZHIJID) {
		this.ZHIJID = ZHIJID == null ? null : ZHIJID.trim();
	}

	public String getDIZ() {
		return this.DIZ;
	}

	public void setDIZ(String DIZ) {
		this.DIZ = DIZ == null ? null : DIZ.trim();
	}

	public Short getERRORNUM() {
		return this.ERRORNUM;
	}

	public void setERRORNUM(Short ERRORNUM) {
		// Stored without a bounds or null check. No method here increments it or ties it to
		// LOCKTIME, so callers own both values and keep them consistent.
		this.ERRORNUM = ERRORNUM;
	}

	public String getGONGH() {
		return this.GONGH;
	}

	public void setGONGH(String GONGH) {
		this.GONGH = GONGH == null ? null : GONGH.trim();
	}

	public String getIP() {
		return this.IP;
	}

	public void setIP(String IP) {
		this.IP = IP == null ? null : IP.trim();
	}

	public Short getISPASSED() {
		return this.ISPASSED;
	}

	public void setISPASSED(Short ISPASSED) {
		// Stored as given; this class does not define which short values count as passed, so any
		// short or null is accepted.
		this.ISPASSED = ISPASSED;
	}

	public Short getISTOPMGR() {
		return this.ISTOPMGR;
	}

	public void setISTOPMGR(Short ISTOPMGR) {
		this.ISTOPMGR = ISTOPMGR;
	}

	public Short getISUSED() {
		return this.ISUSED;
	}

	public void setISUSED(Short ISUSED) {
		this.ISUSED = ISUSED;
	}

	public Date getLOCKTIME() {
		return this.LOCKTIME;
	}

	public void setLOCKTIME(Date LOCKTIME) {
		// Keeps the caller's Date reference rather than a copy, so later changes to that Date
		// object show through getLOCKTIME.
		this.LOCKTIME = LOCKTIME;
	}

	public String getMNGDEPIDS() {
		return this.MNGDEPIDS;
	}

	public void setMNGDEPIDS(String MNGDEPIDS) {
		this.MNGDEPIDS = MNGDEPIDS == null ? null : MNGDEPIDS.trim();
	}

	public String getMNGDEPNS() {
		return this.MNGDEPNS;
	}

	public void setMNGDEPNS(String MNGDEPNS) {
		this.MNGDEPNS = MNGDEPNS == null ? null : MNGDEPNS.trim();
	}

	public String getORGID() {
		return this.ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID == null ? null : ORGID.trim();
	}

	public String getPSW() {
		return this.PSW;
	}

	public void setPSW(String PSW) {
		// Trimmed like the other text columns, so leading or trailing spaces in the supplied value
		// are dropped. Otherwise the string is stored exactly as passed, with no transformation in
		// this class.
		this.PSW = PSW == null ? null : PSW.trim();
	}

	public String getROLEIDS() {
		return this.ROLEIDS;
	}

	public void setROLEIDS(String ROLEIDS) {
		// Kept as one string; nothing in this class splits it or keeps it in step with ROLENS or
		// ROLENUM.
		this.ROLEIDS = ROLEIDS == null ? null : ROLEIDS.trim();
	}

	public String getROLENS() {
		return this.ROLENS;
	}

	public void setROLENS(String ROLENS) {
		this.ROLENS = ROLENS == null ? null : ROLENS.trim();
	}

	public BigDecimal getROLENUM() {
		return this.ROLENUM;
	}

	public void setROLENUM(BigDecimal ROLENUM) {
		// Stored as given and never recomputed from ROLEIDS, so callers must keep the count
		// consistent themselves.
		this.ROLENUM = ROLENUM;
	}

	public String getSHENFZH() {
		return this.SHENFZH;
	}

	public void setSHENFZH(String SHENFZH) {
		// Only trimmed; no length or format check is applied to the number.
		this.SHENFZH = SHENFZH == null ? null : SHENFZH.trim();
	}

	public Short getSHIFZB() {
		return this.SHIFZB;
	}

	public void setSHIFZB(Short SHIFZB) {
		this.SHIFZB = SHIFZB;
	}

	public String getSHOUJH() {
		return this.SHOUJH;
	}

	public void setSHOUJH(String SHOUJH) {
		this.SHOUJH = SHOUJH == null ? null : SHOUJH.trim();
	}

	public String getTOUX() {
		return this.TOUX;
	}

	public void setTOUX(String TOUX) {
		this.TOUX = TOUX == null ? null : TOUX.trim();
	}

	public String getVIEWS() {
		return this.VIEWS;
	}

	public void setVIEWS(String VIEWS) {
		this.VIEWS = VIEWS == null ? null : VIEWS.trim();
	}

	public Short getXINGB() {
		return this.XINGB;
	}

	public void setXINGB(Short XINGB) {
		this.XINGB = XINGB;
	}

	public String getYOUX() {
		return this.YOUX;
	}

	public void setYOUX(String YOUX) {
		this.YOUX = YOUX == null ? null : YOUX.trim();
	}

	public String getZHANGHM() {
		return this.ZHANGHM;
	}

	public void setZHANGHM(String ZHANGHM) {
		// Trimmed, so " admin " and "admin" store the same account name; letter case is left
		// unchanged.
		this.ZHANGHM = ZHANGHM == null ? null : ZHANGHM.trim();
	}

	public Date getAUDITTIME() {
		return this.AUDITTIME;
	}

	public void setAUDITTIME(Date AUDITTIME) {
		this.AUDITTIME = AUDITTIME;
	}

	public Date getCHUSRQ() {
		return this.CHUSRQ;
	}

	public void setCHUSRQ(Date CHUSRQ) {
		this.CHUSRQ = CHUSRQ;
	}

	public String getJIANGBM() {
		return this.JIANGBM;
	}

	public void setJIANGBM(String JIANGBM) {
		this.JIANGBM = JIANGBM == null ? null : JIANGBM.trim();
	}

	public String getJINJLXRSJH() {
		return this.JINJLXRSJH;
	}

	public void setJINJLXRSJH(String JINJLXRSJH) {
		this.JINJLXRSJH = JINJLXRSJH == null ? null : JINJLXRSJH.trim();
	}

	public String getJINJLXR() {
		return this.JINJLXR;
	}

	public void setJINJLXR(String JINJLXR) {
		this.JINJLXR = JINJLXR == null ? null : JINJLXR.trim();
	}

	public String getZHUANY() {
		return this.ZHUANY;
	}

	public void setZHUANY(String ZHUANY) {
		this.ZHUANY = ZHUANY == null ? null : ZHUANY.trim();
	}

	public String getBIYYX() {
		return this.BIYYX;
	}

	public void setBIYYX(String BIYYX) {
		this.BIYYX = BIYYX == null ? null : BIYYX.trim();
	}

	public String getXUEL_ID() {
		return this.XUEL_ID;
	}

	public void setXUEL_ID(String XUEL_ID) {
		this.XUEL_ID = XUEL_ID == null ? null : XUEL_ID.trim();
	}

	public String getZHENGZMM_ID() {
		return this.ZHENGZMM_ID;
	}

	public void setZHENGZMM_ID(String ZHENGZMM_ID) {
		this.ZHENGZMM_ID = ZHENGZMM_ID == null ? null : ZHENGZMM_ID.trim();
	}

	public String getCANJGZRQ() {
		return this.CANJGZRQ;
	}

	/**
	 * Unlike CHUSRQ and the other time columns, this date is held as trimmed text, so no parsing
	 * or format check happens here.
	 */
	public void setCANJGZRQ(String CANJGZRQ) {
		this.CANJGZRQ = CANJGZRQ == null ? null : CANJGZRQ.trim();
	}

	public String getMINZ_ID() {
		return this.MINZ_ID;
	}

	public void setMINZ_ID(String MINZ_ID) {
		this.MINZ_ID = MINZ_ID == null ? null : MINZ_ID.trim();
	}

	public String getJIG_ID() {
		return this.JIG_ID;
	}

	public void setJIG_ID(String JIG_ID) {
		this.JIG_ID = JIG_ID == null ? null : JIG_ID.trim();
	}

	public String getDES() {
		return this.DES;
	}

	public void setDES(String DES) {
		this.DES = DES == null ? null : DES.trim();
	}

	public String getDANWXZLXID_ZL() {
		return this.DANWXZLXID_ZL;
	}

	public void setDANWXZLXID_ZL(String DANWXZLXID_ZL) {
		this.DANWXZLXID_ZL = DANWXZLXID_ZL == null ? null : DANWXZLXID_ZL.trim();
	}

	public Date getSYS_CREATETIME() {
		return this.SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date SYS_CREATETIME) {
		this.SYS_CREATETIME = SYS_CREATETIME;
	}

	public String getSYS_CREATOR() {
		return this.SYS_CREATOR;
	}

	public void setSYS_CREATOR(String SYS_CREATOR) {
		this.SYS_CREATOR = SYS_CREATOR == null ? null : SYS_CREATOR.trim();
	}

	public String getSYS_MODIFYBY() {
		return this.SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String SYS_MODIFYBY) {
		this.SYS_MODIFYBY = SYS_MODIFYBY == null ? null : SYS_MODIFYBY.trim();
	}

	public Date getSYS_MODIFYTIME() {
		return this.SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date SYS_MODIFYTIME) {
		this.SYS_MODIFYTIME = SYS_MODIFYTIME;
	}

	public BigDecimal getSYS_SORT() {
		return this.SYS_SORT;
	}

	public void setSYS_SORT(BigDecimal SYS_SORT) {
		// The BigDecimal is stored as given, with no rounding, so 1 and 1.0 remain distinct values
		// with different scales.
		this.SYS_SORT = SYS_SORT;
	}

	public String getSYS_PID() {
		return this.SYS_PID;
	}

	public void setSYS_PID(String SYS_PID) {
		this.SYS_PID = SYS_PID == null ? null : SYS_PID.trim();
	}

	public Date getZUIHDLSJ() {
		return this.ZUIHDLSJ;
	}

	public void setZUIHDLSJ(Date ZUIHDLSJ) {
		// Stored by reference like the other Date fields. Nothing here updates it at login, so
		// callers must set it.
		this.ZUIHDLSJ = ZUIHDLSJ;
	}

	public Date getZUIHXGMMSJ() {
		return this.ZUIHXGMMSJ;
	}

	public void setZUIHXGMMSJ(Date ZUIHXGMMSJ) {
		this.ZUIHXGMMSJ = ZUIHXGMMSJ;
	}

	public String getMAINTABLENAME_ZLFW() {
		// Assigns the constant before returning, so even if the inherited field was changed
		// elsewhere, this getter resets it and reports "CORE_USER".
		this.MAINTABLENAME_ZLFW = "CORE_USER";
		return this.MAINTABLENAME_ZLFW;
	}

	/**
	 * Takes no argument, so it does not form a JavaBeans write property; it must be called by name
	 * to reset the field.
	 */
	public void setMAINTABLENAME_ZLFW() {
		this.MAINTABLENAME_ZLFW = "CORE_USER";
	}

	public Short getBIAOJQX() {
		return this.BIAOJQX;
	}

	public void setBIAOJQX(Short BIAOJQX) {
		this.BIAOJQX = BIAOJQX;
	}

	public String getSESSIONID() {
		return this.SESSIONID;
	}

	public void setSESSIONID(String SESSIONID) {
		// Stores the value untrimmed, unlike most String setters above, so a value with
		// surrounding spaces is kept as is.
		this.SESSIONID = SESSIONID;
	}

	public String getLASTDEPTID() {
		return LASTDEPTID;
	}

	public void setLASTDEPTID(String lastdeptid) {
		// Also untrimmed; it assigns the field directly from the lower-case parameter.
		LASTDEPTID = lastdeptid;
	}

	public String getTOKENID() {
		return TOKENID;
	}

	public void setTOKENID(String tokenId) {
		// Untrimmed, the same as SESSIONID.
		this.TOKENID = tokenId;
	}

	public Short getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Short sYS_STATUS) {
		// Accepts null and any short value; the meaning of each status code is not defined in this
		// class.
		SYS_STATUS = sYS_STATUS;
	}

}
