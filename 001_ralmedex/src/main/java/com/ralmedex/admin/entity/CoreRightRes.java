/*
 * Authorization row that grants or denies one resource to a role-department entry. It also carries
 * the joined resource's type, action, name, icon and tree position, so one query result holds both
 * the grant and the resource it names. A second group of fields holds query inputs rather than
 * stored columns: unit, user, department, role and group, plus several combined role-department
 * keys. Instances are kept in the session with the user, so they must stay serializable.
 */
package com.ralmedex.admin.entity;

import com.ralmedex.z1.core.base.BaseEntity;

/**
 * 资源授权（CORE_RIGHT_RES），查询时带出资源信息；随 UserVo 存于 session
 */
public class CoreRightRes extends BaseEntity {

	/**
	 * Instances reach the session and, through RedisSessionDAO, JDK serialization. The fixed ID
	 * lets stored copies still deserialize after compatible changes to the class; an incompatible
	 * field change still breaks reading them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String RWID;

	/**
	 * 角色部门ID（CORE_USERDEPT.RWID），保存时可为逗号分隔的多个
	 */
	private String ROLE_DEP_ID;

	/**
	 * 资源ID
	 */
	private String RES_ID;

	/**
	 * 授权类型 1角色 2单位 3部门 4用户
	 */
	private Short AUTH_TYPE;

	/**
	 * 权限值 1有 0无
	 */
	private String AUTH_VALUE;

	/**
	 * 数据过滤脚本（groovy，返回 SQL 条件）
	 */
	private String DATAFILTER;

	/**
	 * 资源：ID
	 */
	private String RESRWID;

	/**
	 * 资源：类型
	 */
	private String RES_TYPE;

	/**
	 * 资源：地址
	 */
	private String RES_ACTION;

	/**
	 * 资源：名称
	 */
	private String OBJNAME;

	/**
	 * 资源：小图标
	 */
	private String ICON_SMALL_URL;

	/**
	 * 资源：上级ID
	 */
	private String SYS_PARENTID;

	/**
	 * 资源：上级路径
	 */
	private String SYS_PARENTS;

	/**
	 * 查询条件：单位ID
	 */
	private String ORGID;

	/**
	 * 查询条件：用户ID
	 */
	private String USERID;

	/**
	 * 查询条件：部门ID
	 */
	private String DEPTID;

	/**
	 * 查询条件：角色ID
	 */
	private String ROLEID;

	/**
	 * 查询条件：总单位+角色的角色部门ID
	 */
	private String NORORGROLEID;

	/**
	 * 查询条件：权限组ID
	 */
	private String GROUPID;

	/**
	 * 查询条件：单位+角色的角色部门ID
	 */
	private String ORGROLEID;

	/**
	 * 查询条件：单位+部门+角色的角色部门ID
	 */
	private String ORGDEPTROLEID;

	/**
	 * 查询条件：单位+部门+用户+角色的角色部门ID
	 */
	private String ORGDEPTUSERROLEID;

	public String getRWID() {
		return RWID;
	}

	public void setRWID(String RWID) {
		this.RWID = RWID;
	}

	public String getROLE_DEP_ID() {
		return ROLE_DEP_ID;
	}

	/**
	 * One string may carry several IDs separated by commas, for example two role-department keys
	 * joined as "a,b". Nothing in this class splits or checks the list.
	 */
	public void setROLE_DEP_ID(String ROLE_DEP_ID) {
		this.ROLE_DEP_ID = ROLE_DEP_ID;
	}

	public String getRES_ID() {
		return RES_ID;
	}

	public void setRES_ID(String RES_ID) {
		this.RES_ID = RES_ID;
	}

	public Short getAUTH_TYPE() {
		return AUTH_TYPE;
	}

	/**
	 * The field comment defines codes 1 to 4, but the setter accepts any value, including null.
	 */
	public void setAUTH_TYPE(Short AUTH_TYPE) {
		this.AUTH_TYPE = AUTH_TYPE;
	}

	public String getAUTH_VALUE() {
		return AUTH_VALUE;
	}

	/**
	 * Stored as text "1" or "0", unlike the Short flags of CoreRes, so compare it as a string, not
	 * a number.
	 */
	public void setAUTH_VALUE(String AUTH_VALUE) {
		this.AUTH_VALUE = AUTH_VALUE;
	}

	public String getDATAFILTER() {
		return DATAFILTER;
	}

	/**
	 * Holds script source as plain text; this class neither runs it nor checks it.
	 */
	public void setDATAFILTER(String DATAFILTER) {
		this.DATAFILTER = DATAFILTER;
	}

	public String getRESRWID() {
		return RESRWID;
	}

	public void setRESRWID(String RESRWID) {
		this.RESRWID = RESRWID;
	}

	public String getRES_TYPE() {
		return RES_TYPE;
	}

	public void setRES_TYPE(String RES_TYPE) {
		this.RES_TYPE = RES_TYPE;
	}

	public String getRES_ACTION() {
		return RES_ACTION;
	}

	public void setRES_ACTION(String RES_ACTION) {
		this.RES_ACTION = RES_ACTION;
	}

	public String getOBJNAME() {
		return OBJNAME;
	}

	public void setOBJNAME(String OBJNAME) {
		this.OBJNAME = OBJNAME;
	}

	public String getICON_SMALL_URL() {
		return ICON_SMALL_URL;
	}

	public void setICON_SMALL_URL(String ICON_SMALL_URL) {
		this.ICON_SMALL_URL = ICON_SMALL_URL;
	}

	public String getSYS_PARENTID() {
		return SYS_PARENTID;
	}

	public void setSYS_PARENTID(String SYS_PARENTID) {
		this.SYS_PARENTID = SYS_PARENTID;
	}

	public String getSYS_PARENTS() {
		return SYS_PARENTS;
	}

	public void setSYS_PARENTS(String SYS_PARENTS) {
		this.SYS_PARENTS = SYS_PARENTS;
	}

	/**
	 * ORGID through ORGDEPTUSERROLEID are filter inputs, not columns of this row. They ride on the
	 * entity so the same object can be handed to a lookup as its parameters.
	 */
	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public String getDEPTID() {
		return DEPTID;
	}

	public void setDEPTID(String DEPTID) {
		this.DEPTID = DEPTID;
	}

	public String getROLEID() {
		return ROLEID;
	}

	public void setROLEID(String ROLEID) {
		this.ROLEID = ROLEID;
	}

	public String getNORORGROLEID() {
		return NORORGROLEID;
	}

	public void setNORORGROLEID(String NORORGROLEID) {
		this.NORORGROLEID = NORORGROLEID;
	}

	public String getGROUPID() {
		return GROUPID;
	}

	public void setGROUPID(String GROUPID) {
		this.GROUPID = GROUPID;
	}

	public String getORGROLEID() {
		return ORGROLEID;
	}

	public void setORGROLEID(String ORGROLEID) {
		this.ORGROLEID = ORGROLEID;
	}

	public String getORGDEPTROLEID() {
		return ORGDEPTROLEID;
	}

	public void setORGDEPTROLEID(String ORGDEPTROLEID) {
		this.ORGDEPTROLEID = ORGDEPTROLEID;
	}

	public String getORGDEPTUSERROLEID() {
		return ORGDEPTUSERROLEID;
	}

	public void setORGDEPTUSERROLEID(String ORGDEPTUSERROLEID) {
		this.ORGDEPTUSERROLEID = ORGDEPTUSERROLEID;
	}

}
