/*
 * Holds one WeChat user record: the WeChat identifiers (open id, union id), the refresh token,
 * profile data (nickname, sex, language, city, province, country, avatar URL), the id of the bound
 * system user, and audit columns for creator, modifier, times, sort order, parent id, audit flag
 * and status. It is a plain getter and setter bean with no logic of its own. The login controller
 * relies on RWID, OPEN_ID and USER_ID to decide whether a scanned WeChat user is bound and which
 * system user to sign in.
 */
package com.ralmedex.z1.core.wechat.bean;

import com.ralmedex.z1.core.base.BaseEntity;

import java.util.Date;

/**
 * 微信用户信息表
 */
public class CoreWxUserinfo extends BaseEntity{

	/**
	 * The class implements Serializable through BaseEntity, and this fixed id keeps serialized
	 * copies compatible while the field list is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	//rwid
    private String RWID;
    
    //微信公众号唯一标识
    private String OPEN_ID;
    
    //微信用户统一唯一标识
    private String UNION_ID;
    
    //绑定的系统用户id
    private String USER_ID;
    
    //微信刷新token
    private String REFRESH_TOKEN;
    
    //微信昵称
    private String NICKNAME;
    
    //性别
    private Integer SEX;
    
    //用户的语言
    private String LANGUAGE;
    
    //城市
    private String CITY;
    
    //用户所在省份
    private String PROVINCE;
    
    //国家
    private String COUNTRY;
    
    //用户头像
    private String HEADIMGURL;
    
    //创建人
    private String SYS_CREATOR;

    //创建时间
    private Date SYS_CREATETIME;
    
    //修改人
    private String SYS_MODIFYBY;

    //修改时间
    private Date SYS_MODIFYTIME;
    
    //排序号
    private Integer SYS_SORT;
    
    //parent id
    private String SYS_PID;

    //审计标识
    private Integer SYS_AUDFLAG;
    
    //状态
    private Integer SYS_STATUS;

	/**
	 * RWID is the handle the controller sends to the page after callback, userinfo and doBind, and
	 * that doLogin uses to load the record again.
	 */
	public String getRWID() {
		return RWID;
	}

	public void setRWID(String rWID) {
		RWID = rWID;
	}

	/**
	 * doLogin uses OPEN_ID as the session attribute key that proves the current session completed
	 * the scan. A blank value makes login fail.
	 */
	public String getOPEN_ID() {
		return OPEN_ID;
	}

	public void setOPEN_ID(String oPEN_ID) {
		OPEN_ID = oPEN_ID;
	}

	public String getUNION_ID() {
		return UNION_ID;
	}

	public void setUNION_ID(String uNION_ID) {
		UNION_ID = uNION_ID;
	}

	/**
	 * A blank USER_ID means the WeChat user is not bound to a system user, and doLogin rejects
	 * such a record.
	 */
	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getREFRESH_TOKEN() {
		return REFRESH_TOKEN;
	}

	public void setREFRESH_TOKEN(String rEFRESH_TOKEN) {
		REFRESH_TOKEN = rEFRESH_TOKEN;
	}

	public String getNICKNAME() {
		return NICKNAME;
	}

	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}

	/**
	 * The numeric fields are boxed Integer, so null stands for "not set" and a caller that unboxes
	 * must check for it first.
	 */
	public Integer getSEX() {
		return SEX;
	}

	public void setSEX(Integer sEX) {
		SEX = sEX;
	}

	public String getLANGUAGE() {
		return LANGUAGE;
	}

	public void setLANGUAGE(String lANGUAGE) {
		LANGUAGE = lANGUAGE;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String cITY) {
		CITY = cITY;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}

	public String getCOUNTRY() {
		return COUNTRY;
	}

	public void setCOUNTRY(String cOUNTRY) {
		COUNTRY = cOUNTRY;
	}

	public String getHEADIMGURL() {
		return HEADIMGURL;
	}

	public void setHEADIMGURL(String hEADIMGURL) {
		HEADIMGURL = hEADIMGURL;
	}

	public String getSYS_CREATOR() {
		return SYS_CREATOR;
	}

	public void setSYS_CREATOR(String sYS_CREATOR) {
		SYS_CREATOR = sYS_CREATOR;
	}

	public Date getSYS_CREATETIME() {
		return SYS_CREATETIME;
	}

	public void setSYS_CREATETIME(Date sYS_CREATETIME) {
		SYS_CREATETIME = sYS_CREATETIME;
	}

	public String getSYS_MODIFYBY() {
		return SYS_MODIFYBY;
	}

	public void setSYS_MODIFYBY(String sYS_MODIFYBY) {
		SYS_MODIFYBY = sYS_MODIFYBY;
	}

	public Date getSYS_MODIFYTIME() {
		return SYS_MODIFYTIME;
	}

	public void setSYS_MODIFYTIME(Date sYS_MODIFYTIME) {
		SYS_MODIFYTIME = sYS_MODIFYTIME;
	}

	public Integer getSYS_SORT() {
		return SYS_SORT;
	}

	public void setSYS_SORT(Integer sYS_SORT) {
		SYS_SORT = sYS_SORT;
	}

	public String getSYS_PID() {
		return SYS_PID;
	}

	public void setSYS_PID(String sYS_PID) {
		SYS_PID = sYS_PID;
	}

	public Integer getSYS_AUDFLAG() {
		return SYS_AUDFLAG;
	}

	public void setSYS_AUDFLAG(Integer sYS_AUDFLAG) {
		SYS_AUDFLAG = sYS_AUDFLAG;
	}

	public Integer getSYS_STATUS() {
		return SYS_STATUS;
	}

	public void setSYS_STATUS(Integer sYS_STATUS) {
		SYS_STATUS = sYS_STATUS;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, including nulls, which appear as the text
		// "null".
		return "CoreWxUserinfo [RWID=" + RWID + ", OPEN_ID=" + OPEN_ID + ", UNION_ID=" + UNION_ID + ", USER_ID="
				+ USER_ID + ", REFRESH_TOKEN=" + REFRESH_TOKEN + ", NICKNAME=" + NICKNAME + ", SEX=" + SEX
				+ ", LANGUAGE=" + LANGUAGE + ", CITY=" + CITY + ", PROVINCE=" + PROVINCE + ", COUNTRY=" + COUNTRY
				+ ", HEADIMGURL=" + HEADIMGURL + ", SYS_CREATOR=" + SYS_CREATOR + ", SYS_CREATETIME=" + SYS_CREATETIME
				+ ", SYS_MODIFYBY=" + SYS_MODIFYBY + ", SYS_MODIFYTIME=" + SYS_MODIFYTIME + ", SYS_SORT=" + SYS_SORT
				+ ", SYS_PID=" + SYS_PID + ", SYS_AUDFLAG=" + SYS_AUDFLAG + ", SYS_STATUS=" + SYS_STATUS + "]";
	}
    
}
