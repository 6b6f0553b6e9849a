/*
 * Shiro realm that authenticates a ZlUserToken and builds a UserVo holding the chosen current
 * role, department and rights. doGetAuthenticationInfo drives the flow: it checks the token
 * fields, loads the user, the role/department list and the org, picks the current role, and
 * attaches a fresh token id. It then stores the UserVo in a session map keyed by that id, records
 * login time and IP, sets the session timeout and writes a login log. Subclasses differ only in
 * validateType, which DefautModular uses to choose a realm.
 */
package com.ralmedex.z1.core.security.shiro.realm;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.admin.service.CoreRoleAuthService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.BdOrg;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreOrgService;
import com.ralmedex.z1.core.security.service.CoreUserDeptService;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;
import com.ralmedex.z1.core.util.ExceptionUtil;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.UncategorizedSQLException;

public class BaseRealm extends AuthorizingRealm{

	@Autowired
	private CoreUserService coreUserService;

	@Autowired
	private CoreOrgService coreOrgService;

	@Autowired
	private CoreUserDeptService coreUserDeptService;

	@Autowired
	private CoreRoleAuthService coreRoleAuthService;

	/**
	 * 密码验证方式
	 */
	protected ZlUserToken.ValidateType validateType;

	/**
	 * DefautModular calls equals on this value to pick the realm, so each realm bean needs it set.
	 */
	public ZlUserToken.ValidateType getValidateType() {
		return validateType;
	}

	public void setValidateType(ZlUserToken.ValidateType validateType) {
		this.validateType = validateType;
	}

	/**
	 * 设置session属性
	 * 
	 * @param key
	 * @param value
	 */
	protected void setSession(Object key, Object value) {
		// The null checks make this a no-op when no subject or session is available.
		Subject subject = SecurityUtils.getSubject();
		if (null != subject) {
			Session session = subject.getSession();
			if (null != session) {
				session.setAttribute(key, value);
			}
		}
	}

	/**
	 * 获取session
	 */
	protected Session getSession() {
		return SecurityUtils.getSubject().getSession();
	}

	/**
	 * 取用户的角色列表
	 * params：userid
	 */
	private List<CoreUserDept> getUserRoleList(String userid) {
		return coreUserDeptService.findUserDeptByUserid(userid);
	}

	/**
	 * 取用户的单位信息
	 * 
	 * @param id
	 *            org id
	 */
	private BdOrg getUserOrg(String id) {
		return coreOrgService.getOrgInfoById(id);
	}

	private void getUserAuth(UserVo userVo) {
		// 取CORE_RIGHT_RES中的权限
		CoreRightRes coreAuthMenu = new CoreRightRes();
		// The query filter uses the org, department and role chosen by setRoleAndDept, so this
		// must run after setUserVo.
		coreAuthMenu.setORGID(userVo.getCurrentOrgId());
		coreAuthMenu.setDEPTID(userVo.getCurrentDeptId());
		coreAuthMenu.setUSERID(userVo.getId());
		coreAuthMenu.setROLEID(userVo.getCurrentRoleId());
		coreAuthMenu.setAUTH_VALUE("1");
		RetVo vo = coreRoleAuthService.findUserAuth(coreAuthMenu);
		// On a non-OK result rightRes is left untouched and login continues without rights from
		// this query.
		if (vo.getState() == RetVo.retstate.OK) {
			userVo.setRightRes((List)vo.getObj());
		}
	}

	/**
	 * 取用户详细信息
	 * 
	 * @param token
	 *            登录验证token
	 * @return RetVo 返回对象
	 */
	private RetVo getUserDetailInfo(ZlUserToken token) {
		// Forwards username, password, orgid and validate type. The caller aborts login with the
		// returned message when the state is ERROR.
		return coreUserService.findUserDetailInfo(token.getUsername(), token.getPassword(), token.getOrgid(), token.getValidateType());
	}

	/**
	 * 记录登陆日志
	 */
	private RetVo doLog(UserVo userVo){
		// Uses the org, user and role names set by setUserVo, so call this only after it.
		String miaoString = String.format("单位【%s】的用户【%s】以角色【%s】登录",
				userVo.getCurrentOrgName(), userVo.getName(),
				userVo.getCurrentRoleName());
		String suomkid = "系统登录";
		String beiz = String.format("用户【%s】登录", userVo.getName());
		//写操作日志
		try {
			Context.getInstance().logService.log(miaoString, beiz, suomkid, (short) 1);
		} catch (Exception e) {
			// Logging failures come back as an ERROR RetVo instead of being thrown. The caller
			// ignores the result, so login still succeeds.
			return RetVo.getNewInstance(RetVo.retstate.ERROR,e.getMessage(),null);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK,StringUtils.EMPTY,null);
	}

	/**
	 * 生成userVo
	 * 
	 * @param coreUser
	 * @param rolelist
	 * @param bdOrg
	 * @param token
	 */
	protected UserVo setUserVo(CoreUser coreUser, List<CoreUserDept> rolelist, BdOrg bdOrg, ZlUserToken token) {
		UserVo userVo = new UserVo();
		userVo.setCurrentUserCode(coreUser.getZHANGHM());
		userVo.setUserCursor(coreUser);
		userVo.setRoleCursor(rolelist);
		userVo.setId(coreUser.getRWID());
		userVo.setName(coreUser.getOBJNAME());
		userVo.setCurrentOrgId(coreUser.getORGID());
		userVo.setLoginUrl(token.getLoginUrl());
		// With no org record, the org name, short name, code and leaf flag stay unset; the org id
		// from coreUser is still set.
		if (bdOrg != null) {
			userVo.setCurrentOrgName(bdOrg.getOBJNAME());
			userVo.setCurrentOrgJianName(bdOrg.getJIANC());
			userVo.setCurrentOrgCode(bdOrg.getOBJCODE());
			userVo.setCurrentOrgIsLeaf(bdOrg.getSYS_ISLEAF());
		}
		setRoleAndDept(userVo, coreUser, rolelist);
		//设置客户端类型
		userVo.setClientType(token.getClientType());
		return userVo;
	}

	/**
	 * 设置当前角色和部门，优先取与用户角色号及上次部门匹配的项，否则取第一项
	 *
	 * @param userVo
	 * @param coreUser
	 * @param rolelist
	 */
	private void setRoleAndDept(UserVo userVo, CoreUser coreUser, List<CoreUserDept> rolelist) {
		BigDecimal rolecode = coreUser.getROLENUM();
		// A single entry, or no ROLENUM on the user, goes straight to the first-entry fallback.
		if (rolelist.size() > 1 && rolecode != null) {
			for (CoreUserDept coreUserDept : rolelist) {
				// compareTo ignores scale, so ROLENUM 3.0 matches ROLECODE "3". A non-numeric
				// ROLECODE throws NumberFormatException.
				if (rolecode.compareTo(BigDecimal.valueOf(Integer.valueOf(coreUserDept.getROLECODE()))) != 0)
					continue;
				String lastDeptId = coreUser.getLASTDEPTID();
				// Example: ROLENUM 3 with entries ("2", dept A) and ("3", dept B). LASTDEPTID B
				// picks the second entry; LASTDEPTID C matches neither and falls back to the
				// first.
				if (StringUtils.isBlank(lastDeptId) || lastDeptId.equals(coreUserDept.getDEPTID())) {
					userVo.setCurrentDeptId(coreUserDept.getDEPTID());
					userVo.setCurrentDeptName(coreUserDept.getDEPTNAME());
					userVo.setCurrentRoleId(coreUserDept.getROLEID());
					userVo.setCurrentRoleCode(coreUserDept.getROLECODE());
					userVo.setCurrentRoleName(coreUserDept.getROLENAME());
					userVo.setCurrentRoleLev(coreUserDept.getROLELEV());
					userVo.setCurrentDeptCode(coreUserDept.getDEPTCODE());
					return;
				}
			}

		}
		userVo.setCurrentDeptId(rolelist.get(0).getDEPTID());
		userVo.setCurrentDeptName(rolelist.get(0).getDEPTNAME());
		userVo.setCurrentRoleId(rolelist.get(0).getROLEID());
		userVo.setCurrentRoleCode(rolelist.get(0).getROLECODE());
		userVo.setCurrentRoleName(rolelist.get(0).getROLENAME());
		userVo.setCurrentRoleLev(rolelist.get(0).getROLELEV());
		userVo.setCurrentDeptCode(rolelist.get(0).getDEPTCODE());
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
		// The cast assumes every token reaching this realm is a ZlUserToken; other token classes
		// fail with ClassCastException.
		final ZlUserToken token = (ZlUserToken) authcToken;
		// Web logins need both username and password, SSO logins only a username. Other validate
		// types skip these checks.
		boolean isUserNull = ZlUserToken.ValidateType.ctWEB.equals(token.getValidateType()) && (StringUtils.isBlank(token.getUsername()) || StringUtils.isBlank(token.getPassword()));
		if(ZlUserToken.ValidateType.ctSSO.equals(token.getValidateType()) && StringUtils.isBlank(token.getUsername()))
			throw new AuthenticationException("手机号不能为空");
		if (isUserNull)
			throw new AuthenticationException("用户或密码不能为空");

		List<CoreUserDept> rolelist = new ArrayList<CoreUserDept>();
		
		RetVo retvo;
		CoreUser coreUser;

		retvo = getUserDetailInfo(token);
		if (retvo.getState() == RetVo.retstate.ERROR) {
			throw new AuthenticationException(retvo.getMsg());
		}
		coreUser = (CoreUser) retvo.getObj();
		rolelist = getUserRoleList(coreUser.getRWID());
		if (rolelist == null || rolelist.size() == 0) {
			throw new AuthenticationException("用户角色不存在");
		}

		BdOrg bdOrg = getUserOrg(coreUser.getORGID());
		SimpleAuthenticationInfo info = null;
		UserVo userVo = null;
		try {
			userVo = setUserVo(coreUser, rolelist, bdOrg, token);
			// Each login gets a new UUID that keys this UserVo in the session map, so repeated
			// logins in one session add entries.
			token.setRwid(UtilServiceImpl.getUUID());
			userVo.setTokenId(token.getRwid());
			//添加权限
			getUserAuth(userVo);
			// The principal is the whole UserVo, the credentials are the token's own, and the
			// username is passed as the realm name.
			info = new SimpleAuthenticationInfo(userVo, token.getCredentials(), token.getUsername());
			Map<String, UserVo> users = (Map<String, UserVo>) getSession().getAttribute(CURRENT_USER);
			if(users == null){
				users = new HashMap<String, UserVo>(1);
			}
			users.put(token.getRwid(),userVo);
			this.setSession(CURRENT_USER, users);
			coreUser.setZUIHDLSJ(new Date());
			coreUser.setIP(token.getHost());
			//更新用户登录IP和时间
			updateUserIp(coreUser);
			// The config value is read as minutes. A null or non-numeric value makes parseInt
			// throw, which ends in an AuthenticationException from the catch below.
			String timeOutStr = Context.getInstance().config.getConfig("63A49EFD02D0437B8DC4218E1178F416");
			if(Integer.parseInt(timeOutStr) > 0){
				// Converts minutes to milliseconds: 30 gives 30 × 60 × 1000 = 1,800,000. Zero or
				// negative falls back to 7,200,000 ms.
				long timeOut = Integer.parseInt(timeOutStr) * 60 * 1000;
				this.getSession().setTimeout(timeOut);
			}else{
				this.getSession().setTimeout(7200000);//默认2小时
			}
			doLog(userVo);
			doOnlineUser(userVo);
		} catch (org.springframework.jdbc.UncategorizedSQLException e) {
			// SQL errors and any other exception, including one from updateUserIp, are rethrown
			// with the message run through ExceptionUtil.paserSQLMessage; the cause is not
			// attached.
			throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
		} catch (Exception e) {
			throw new AuthenticationException(ExceptionUtil.paserSQLMessage(e.getMessage()));
		}
		return info;
	}

	/**
	 * 在线用户处理，当前不做任何操作
	 * @param userVo
	 */
	private void doOnlineUser(UserVo userVo) throws Exception {
	}

	/**
	 * 更新ip
	 * @param coreUser
	 */
	private void updateUserIp(CoreUser coreUser) {
		/*登陆时执行修改用户基本信息操作*/
		CoreUser coreUsertemp = new CoreUser();
		// Copies only RWID, IP and login time into a new CoreUser, leaving every other field at
		// its default, before calling modify.
		coreUsertemp.setRWID(coreUser.getRWID());
		coreUsertemp.setIP(coreUser.getIP());
		coreUsertemp.setZUIHDLSJ(coreUser.getZUIHDLSJ());
		try {
			coreUserService.modify(coreUsertemp);
		} catch (Exception e) {
			throw new AuthenticationException("更新用户登陆ip出错:"+e.getMessage());
		}
	}

	/**
	 * session超时时间
	 */
	protected Long timeOut;

	/**
	 * Session attribute key holding the map from token id to the UserVo built at login.
	 */
	public static final String CURRENT_USER = "currentUser";


	public Long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Long timeOut) {
		this.timeOut = timeOut;
	}


	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

		// This realm supplies no AuthorizationInfo; the rights found at login travel on UserVo
		// through getUserAuth.
		return null ;
	}

	/**
	 * 密码验证
	 */
	@Override
	protected void assertCredentialsMatch(AuthenticationToken token,AuthenticationInfo info) throws AuthenticationException {
		ZlUserToken userToken = (ZlUserToken) token;
		//单点登录不校验密码
		if (ZlUserToken.ValidateType.ctSSO.equals(userToken.getValidateType())) {
			return;
		}
		super.assertCredentialsMatch(token, info);
	}

}
