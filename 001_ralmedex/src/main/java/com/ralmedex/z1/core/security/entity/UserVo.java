/*
 * Holds one signed-in user's session data: identity, the org, dept and role chosen at login,
 * client type, login URL, and the list of granted resources. setRightRes keeps rightRes and the
 * lookup map curRightResMap in step, and getExistRightRes and getPhoneRightRes read from that
 * pair. clone makes a shallow copy, so the copy shares these lists and the map with the original.
 */
package com.ralmedex.z1.core.security.entity;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前登录用户的实时信息
 */
public class UserVo implements java.io.Serializable,Cloneable{
	private static final long serialVersionUID = 1L;
	private String tokenId;//【系统内】用户凭据
	/**
	 * 当前指针指向的用户
	 */
	private CoreUser userCursor = new CoreUser();
	/**
	 * 当前用户的角色列表，角色内包含不同单位的角色
	 */
	private List<CoreUserDept> roleCursor = new ArrayList<CoreUserDept>();
	/**
	 * 当前用户对应的所有权限（用于菜单权限判断）
	 */
	private List<CoreRightRes> rightRes = new ArrayList<CoreRightRes>();
	/**
	 * Authorized subset of rightRes, keyed by RESRWID. It is refilled only by setRightRes (also
	 * reached through cleanRightres) and replaced only by setCurRightResMap.
	 */
	private Map<String,CoreRightRes> curRightResMap = new HashMap<String,CoreRightRes>();
	//用户id
	private String id;
	//姓名
	private String name;
	/**
	 * 不同的角色，code会有不同含义
	 */
	private String currentUserCode;
	//登入时的所属单位id
	private String currentOrgId;
	/**
	 * 当前单位名称
	 */
	private String currentOrgName;
	/**
	 * 单位简称
	 */
	private String currentOrgJianName;
	/**
	 * 登入时，所属部门id,可能为空
	 */
	private String currentDeptId;
	/**
	 * 登入时，所属部门名称,可能为空
	 */
	private String currentDeptName;
	/**
	 * 登入时角色ID
	 */
	private String currentRoleId;
	/**
	 * 登入时角色编码
	 */
	private String currentRoleCode;
	private String currentRoleName;
	/**
	 * 当前单位编码
	 */
	private String currentOrgCode;
	/**
	 * 登录来源
	 */
	private ZlUserToken.ClientType clientType;
	/**
	 * 登录URL
	 */
	private String loginUrl;
	/**
	 * 当前角色的等级
	 */
	private Integer currentRoleLev;
	/**
	 * 是否是叶子单位
	 */
	private Short currentOrgIsLeaf;
	/**
	 * 当前人所在部门的code
	 */
	private String currentDeptCode;
	/**
	 * Object.clone copies field references, so the copy shares userCursor, roleCursor, rightRes
	 * and curRightResMap with this object. Calling setRightRes on either one clears and refills
	 * the map that both hold. The class implements Cloneable, so Object.clone does not take the
	 * catch branch that would return null.
	 */
	@Override
	public Object clone() {
		   Object copy = null;
		   try {
		    copy = super.clone();
		   } catch (CloneNotSupportedException e) {
		    e.printStackTrace();
		   }
		   return copy;
		  }

	public String getCurrentOrgCode() {
		return currentOrgCode;
	}
	public void setCurrentOrgCode(String currentOrgCode) {
		this.currentOrgCode = currentOrgCode;
	}
	public CoreUser getUserCursor() {
		return userCursor;
	}
	public void setUserCursor(CoreUser userCursor) {
		this.userCursor = userCursor;
	}
	public List<CoreUserDept> getRoleCursor() {
		return roleCursor;
	}
	public void setRoleCursor(List<CoreUserDept> rolelist) {
		this.roleCursor = rolelist;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCurrentOrgId() {
		return currentOrgId;
	}
	public void setCurrentOrgId(String currentOrgId) {
		this.currentOrgId = currentOrgId;
	}
	public String getCurrentOrgName() {
		return currentOrgName;
	}
	public void setCurrentOrgName(String currentOrgName) {
		this.currentOrgName = currentOrgName;
	}
	/**
	 * Unlike the other getters, this one turns a null dept id into "".
	 */
	public String getCurrentDeptId() {
		return currentDeptId != null ? currentDeptId:"";
	}
	public void setCurrentDeptId(String currentDeptId) {
		this.currentDeptId = currentDeptId;
	}
	public String getCurrentDeptName() {
		return currentDeptName;
	}
	public void setCurrentDeptName(String currentDeptName) {
		this.currentDeptName = currentDeptName;
	}
	public String getCurrentRoleId() {
		return currentRoleId;
	}
	public void setCurrentRoleId(String currentRoleId) {
		this.currentRoleId = currentRoleId;
	}
	public String getCurrentRoleCode() {
		return currentRoleCode;
	}
	public void setCurrentRoleCode(String currentRoleCode) {
		this.currentRoleCode = currentRoleCode;
	}
	public String getCurrentRoleName() {
		return currentRoleName;
	}
	public void setCurrentRoleName(String currentRoleName) {
		this.currentRoleName = currentRoleName;
	}
	public String getCurrentUserCode() {
		return currentUserCode;
	}
	public void setCurrentUserCode(String currentUserCode) {
		this.currentUserCode = currentUserCode;
	}
	/**
	 * Compares currentRoleCode with the two fixed codes. For example, "009" gives "sup", while
	 * "010" or a null code gives "org". Calling equals on the literals keeps a null role code from
	 * throwing.
	 */
	public String getCurrentEdition(){//返回sup:超管版本，org:普通用户版本
		String zguanlbmRoleCodeString = "008";
		String caizRoleCodeString = "009";
		if (zguanlbmRoleCodeString.equals(currentRoleCode) || caizRoleCodeString.equals(currentRoleCode)) {
			return "sup";
		} else {
			return "org";
		}
	}
	public ZlUserToken.ClientType getClientType() {
		return clientType;
	}
	public void setClientType(ZlUserToken.ClientType clientType) {
		this.clientType = clientType;
	}
	public String getCurrentOrgJianName() {
		return currentOrgJianName;
	}
	public void setCurrentOrgJianName(String currentOrgJianName) {
		this.currentOrgJianName = currentOrgJianName;
	}
	@Override
	 public String toString(){
	  return getName();
	 }

	/**
	 * Reads only the map, so a resource that is in rightRes with AUTH_VALUE other than "1" returns
	 * null, just as an unknown id does.
	 */
	public CoreRightRes getExistRightRes(String rwid){
		return curRightResMap.get(rwid);
	}

	public List<CoreRightRes> getRightRes() {
		return rightRes;
	}

	/**
	 * Stores the list as given, then clears the map and fills it with the entries whose AUTH_VALUE
	 * is exactly "1". For duplicate RESRWIDs the later entry wins. Example: entries (A,"1"),
	 * (B,"0"), (A,"1") leave only A in the map, while rightRes keeps all three. A null list leaves
	 * the map empty.
	 */
	public void setRightRes(List<CoreRightRes> rightRes) {
		this.rightRes = rightRes;
		curRightResMap.clear();
		if(this.rightRes!=null){
			for (CoreRightRes coreRightRes : this.rightRes) {
				if("1".equals(coreRightRes.getAUTH_VALUE())){
					curRightResMap.put(coreRightRes.getRESRWID(), coreRightRes);
				}
			}
		}
	}

	/**
	 * Replaces the map object without touching rightRes. A later setRightRes clears and refills
	 * whatever map was set here.
	 */
	public void setCurRightResMap(Map<String, CoreRightRes> curRightResMap) {
		this.curRightResMap = curRightResMap;
	}

	/**
	 * setRightRes(null) empties the map first. The list is then set to an empty list, so
	 * getRightRes and getPhoneRightRes see no entries instead of null.
	 */
	public void cleanRightres(){
		setRightRes(null);
		this.rightRes = new ArrayList<CoreRightRes>();
	}

	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public Integer getCurrentRoleLev() {
		return currentRoleLev;
	}
	public void setCurrentRoleLev(Integer currentRoleLev) {
		this.currentRoleLev = currentRoleLev;
	}

	/**
	 * Scans every entry of rightRes, authorized or not, and keeps those whose SYS_PARENTS text
	 * contains the fixed id. It expects rightRes and each entry's SYS_PARENTS to be non-null, and
	 * returns a new list.
	 */
	public List<CoreRightRes> getPhoneRightRes() {
		List<CoreRightRes> list= getRightRes();
		List<CoreRightRes> returnList=new ArrayList<CoreRightRes>();
		for(CoreRightRes coreRightRes:list){
			if(coreRightRes.getSYS_PARENTS().indexOf("9FF5D291011D4ADAA88C60616117B90A")>-1){
				returnList.add(coreRightRes);
			}
		}
		return returnList;
	}
	public Short getCurrentOrgIsLeaf() {
		return currentOrgIsLeaf;
	}
	public void setCurrentOrgIsLeaf(Short currentOrgIsLeaf) {
		this.currentOrgIsLeaf = currentOrgIsLeaf;
	}
	public String getTokenId() {
		return tokenId;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	public String getCurrentDeptCode() {
		return currentDeptCode;
	}
	public void setCurrentDeptCode(String currentDeptCode) {
		this.currentDeptCode = currentDeptCode;
	}
}
