/*
 * Wraps Shiro subject and session access to give the application its current user, per-token
 * cached data, menus built from granted resources, role switching, and administrative listing and
 * ending of online sessions. A session's CURRENT_USER attribute holds either one UserVo or a
 * HashMap from token id to UserVo, and several methods branch on which form they find. The token
 * id comes from a ThreadLocal set by setTokenId; setTokenData throws if it is unset. Token data
 * lives in the Spring cache named tokenCache, reached through the SecurityServiceCache interceptor
 * bean.
 */
package com.ralmedex.z1.core.security;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.admin.service.CoreRoleAuthService;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.cache.redis.RedisSessionDAO;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.CoreSyslog;
import com.ralmedex.z1.core.security.entity.CoreUser;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.license.LicenseService;
import com.ralmedex.z1.core.security.service.CoreUserService;
import com.ralmedex.z1.core.security.shiro.token.ZlUserToken;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Ehcache;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.interceptor.AbstractCacheResolver;
import org.springframework.cache.interceptor.CacheInterceptor;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.stereotype.Service;

/**
 * 系统安全控制实现类
 */
@Service
public class SecurityServiceImpl implements ManagerService {
	/**
	 * 构建日志类对象
	 */
	private static Logger logger = LoggerFactory.getLogger(RedisSessionDAO.class);
	 
 
	/**
	 * Values stay on a thread until removed, so callers pair setTokenId with cleanTakenThreadLocal
	 * and setResidThreadLocal with removeResidThreadLocal.
	 */
	private static ThreadLocal<String> tokenThreadLocal =  new ThreadLocal<String>();
	/**
	 * Holds a resource id for the current thread; this class only sets, reads and removes it.
	 */
	private static ThreadLocal<String> residThreadLocal =  new ThreadLocal<String>();
	@Autowired
	private CoreRoleAuthService coreRoleAuthService;
	@Autowired
	private CoreUserService coreUserService;
	/**
	 * The online-user and kill methods cast this to DefaultWebSessionManager, so the configured
	 * manager must be of that type.
	 */
	@Autowired 
	private SessionManager sessionManager ;
	/**
	 * 获取当前的Session
	 * 
	 * @return Session
	 */
	public Session getCurrentSession() {
		// Shiro's getSession() creates a session when none exists, so every session helper here
		// may create one as a side effect.
		return SecurityUtils.getSubject().getSession();
	}
	
	/**
	 * 设置当前tokenid到上线文中
	 * @param tokenId
	 */
	public static void setTokenId(String tokenId) {
		tokenThreadLocal.set(tokenId);
	}
	
	/**
	 * 清空当前线程的tokenid
	 */
	public static void cleanTakenThreadLocal(){
		tokenThreadLocal.remove();
	}
	/**
	 * getCurrentUser调用次数计数
	 */
	public static AtomicInteger userTimes =new AtomicInteger();
	/**
	 * 获取当前用户，以线程为单位区分
	 * 
	 * @return UserVo
	 */
	public UserVo getCurrentUser() {
		
		 // The counter exists only for the debug log below. After Integer.MAX_VALUE calls it wraps
		 // to negative.
		 int vtimes =userTimes.incrementAndGet();
		 
		 logger.debug("getCurrentUser调用次数:["+vtimes+"]");
		
		// 当前这个线程的用户标记,理论上应该属于1个人
		Object obj = getSessionAttribute(SecurityConst.CURRENT_USER);
		if (obj==null){
			return null;
		}
		// 一个session对应一个用户
		if (obj instanceof UserVo){
			 return (UserVo)obj;
		}
		
		if (obj instanceof Map){
			
			@SuppressWarnings("unchecked")
			HashMap<String,UserVo> users =( HashMap<String,UserVo>)obj;
			if (null != users) {
				String tokenId = getTokenId();
				// Example: the map holds only {t1: u} and no token is set, so u is returned. With
				// two entries and no token, the lookup below uses a null key and finds nothing.
				if (StringUtils.isBlank(tokenId) && users.size()==1){
					//目前未区分客户端，单个用户直接返回
					return users.values().iterator().next();
				}
				// With a token set, the user is found by token. A token that is not in the map
				// gives null.
				return users.get(tokenId);
			}
		}
		
		return null;
	}
	
	/**
	 * 获取当前线程的tokenid
	 * @return
	 */
	public static String getTokenId(){
		return tokenThreadLocal.get();
	}
	
	/**
	 * 设置Session属性
	 * @param key
	 * @param value
	 */
	public void setSessionAttribute(Object key ,Object value){
		Session session = getCurrentSession();
	   
	    session.setAttribute(key, value);
	}
	
	/**
	 * 获取Session属性
	 * @param key
	 */
	 
	public Object getSessionAttribute(Object key) {
		Session session = getCurrentSession();
		return session.getAttribute(key);
	}
	
	@Override
	public void init() {
		
		
	}
	
	@Override
	public void unInit() {
		
		
	}
	/**
	 * 获取签名信息
	 * @return
	 */
	public InputStream getLicenseInfo(){
		
		return LicenseService.getLicenseInfo();
	}
	
	/**
	 * 校验签名
	 * @return
	 */
	public boolean checkLicense(){
		return LicenseService.checkLicenseB();
	}
	
	/**
	 * 登录接口
	 * @param userToken  授权信息令牌
	 */
	public Subject login(ZlUserToken userToken){
		Subject subject = SecurityUtils.getSubject();
		// Shiro's login throws AuthenticationException on failure. On success the same subject is
		// returned, now authenticated.
		subject.login(userToken);
		return subject;
	}
	
	/**
	 * 注销接口
	 */
	public void logOut() throws Exception {
		// doLog reads the current user, so it runs before session entries are removed or the
		// subject is logged out. It needs a current user to exist.
		doLog();
		
		doOnlineUser();
		
		Subject subject = SecurityUtils.getSubject();
		
		// Reads the same session attribute through the securityService held by Context rather than
		// through this instance.
		Object obj = Context.getInstance().securityService.getSessionAttribute(SecurityConst.CURRENT_USER);
		//单一个用户的
		if (obj != null && obj instanceof UserVo) {
			 subject.logout();
		} else 	if (obj != null && obj instanceof Map) {
			HashMap<String, UserVo> users = (HashMap<String, UserVo>) obj;
			//多个用户的
			String tokenId = getTokenId();
			// Removes this token's user and also the session attribute named by the token id, as
			// killUserBySessionId does for its tokens.
			users.remove(tokenId);
			removeAttribute(tokenId);

			// The whole subject is logged out only when the last token is gone. For example, a
			// session with tokens t1 and t2 survives the logout of t1.
			if (users.size() ==0){
				subject.logout();
			}
		}
		
		
	}
	
	private void doOnlineUser() throws Exception {
	}

	/**
	 * 删除缓存
	 * @param key
	 */
	public Object removeAttribute(Object key) {
		Session session = getCurrentSession();
		return session.removeAttribute(key);
	}
	
	/**
	 * 返回所有的数据
	 * @return
	 */
	public Map<String, Object> getTokenDatas(){
		String tokenId = getTokenId();
		if (tokenId!=null){
			// Returns the map that setTokenData stored for this token. It returns null when there
			// is no token or no cache entry.
			Cache.ValueWrapper wrapper = getTokenCache().get(tokenId);
			if (wrapper!=null){
				return (Map<String, Object>) wrapper.get();
			}
		}
		return null;
	}
	private Cache getTokenCache() {
		// Returns null when the interceptor's resolver is not an AbstractCacheResolver, because
		// only that type exposes a CacheManager.
		CacheInterceptor interceptor = (CacheInterceptor) Context.getInstance().getBean("SecurityServiceCache");
		CacheResolver resolver = interceptor.getCacheResolver();
		if (resolver instanceof AbstractCacheResolver) {
		    AbstractCacheResolver cacheResolver = (AbstractCacheResolver) resolver;
			return cacheResolver.getCacheManager().getCache("tokenCache");
		}
		return null;
	}
	/**
	 * 设置当前token的缓存数据
	 * @param key
	 * @param value
	 */
	public void setTokenData(String key,Object value) throws Exception {
		String tokenId = getTokenId();
		if (tokenId!=null){
			Cache cache = getTokenCache();
			Cache.ValueWrapper wrapper = cache.get(tokenId);
			// Read-modify-write: the existing map gets the new key and is put back. For example,
			// token t1 holding {a:1} becomes {a:1, b:2} after setTokenData("b", 2).
			Map<String, Object> sdata = wrapper == null ? null : (Map<String, Object>) wrapper.get();
			if (sdata ==null){
				sdata = new HashMap<String, Object>(1);
			}
			sdata.put(key, value);
			cache.put(tokenId, sdata);
			//开启本地缓存同步的
			if (cache.getNativeCache() instanceof Ehcache){
				((Ehcache) cache.getNativeCache()).flush();
			}
			
		}else {
			// Token data is stored per token, so storing without a token id is rejected.
			throw new Exception("tokenId 为空");
		}
	}

	/**
	 *  获取用户的菜单
	 * @param clientType,客户端类型
	 */
	public List<Map<String,Object>> getMenuAuth(ZlUserToken.ClientType clientType){
		UserVo user = getCurrentUser();
		Map<String,Object> tmpmap = new HashMap<String,Object>(16);
		List<Map<String,Object>> newList =new ArrayList<Map<String,Object>>(16);
		// PC, unknown and web clients are treated as PC-type. Every other client type takes the
		// non-PC side of the filter below.
		boolean ispc =clientType.equals(ZlUserToken.ClientType.ctwindowsPC) || clientType.equals(ZlUserToken.ClientType.ctUnknow) || clientType.equals(ZlUserToken.ClientType.ctWeb)?true:false;
		// The tree depends on list order. A child attaches only if its parent appeared earlier;
		// otherwise it becomes a root.
		for (CoreRightRes auth :user.getRightRes())
		{
			//菜单类型，子系统管理菜单
			boolean isMenuAuth = ("4C5CE7CCD7124C448A82E65B965B36CC".equals(auth.getRES_TYPE()) 
								||"D0F4A751E3654AB3A714B8A0309D0BCB".equals(auth.getRES_TYPE()))
								&& "1".equals(auth.getAUTH_VALUE());
			
			if (isMenuAuth)
			{
				// 判断控制，pc pc可以访问的一直是访问的一致可访问，其它客户端不可以pc访问的
				boolean isSameRes =(ispc&&auth.getSYS_PARENTS().indexOf("9FF5D291011D4ADAA88C60616117B90A")>-1) 
							|| (!ispc&&auth.getSYS_PARENTS().indexOf("9FF5D291011D4ADAA88C60616117B90A")==-1);
				// A PC-type client skips resources whose SYS_PARENTS contains the fixed id, and
				// other clients skip those whose SYS_PARENTS lacks it. Each client type therefore
				// sees one side of that split.
				if (isSameRes) {
					continue;
				}
				// tmpmap indexes every node by RESRWID, so a resource whose SYS_PARENTID matches
				// an earlier node is appended to that node's children list.
				if (tmpmap.containsKey(auth.getSYS_PARENTID()) ){
					Map<String,Object> parentMap =(Map<String,Object>) tmpmap.get(auth.getSYS_PARENTID());
					Map<String,Object> map = new HashMap<String,Object>(6);
					map.put("title", auth.getOBJNAME());
					map.put("icon", auth.getICON_SMALL_URL());
					map.put("spread", false);
					map.put("href", auth.getRES_ACTION());
					map.put("resid",auth.getRES_ID());
					map.put("children", new ArrayList<Object>());
					 
					((List<Map<String,Object>>)parentMap.get("children")).add(map);
					//子节点的，只要不是根节点都需要保存，否则他的子节点都找不到父节点下
					tmpmap.put(auth.getRESRWID(), map);
				}else {
						// Example: A comes first and its parent is absent, so A becomes a root; B,
						// whose parent is A, then nests under it. If B came first, both would be
						// roots.
						Map<String,Object> map = new HashMap<String,Object>(6);
						tmpmap.put(auth.getRESRWID(), map);
						map.put("title", auth.getOBJNAME());
						map.put("icon", auth.getICON_SMALL_URL());
						map.put("spread", false);
						map.put("children", new ArrayList<Map<String,Object>>());
						map.put("href", auth.getRES_ACTION());
						map.put("resid",auth.getRES_ID());
						newList.add(map);
				}
			}
		}
		// Only root nodes are returned; deeper levels sit inside their "children" lists.
		return newList;
		
	}
	
	
	
	/**
	 * 记录日志
	 * @return
	 */
	private RetVo doLog() {
		UserVo userVo = getCurrentUser();
		CoreSyslog coreSyslog = new CoreSyslog();
		
		//登出日志输出
	    String miaosString = "单位【"+userVo.getCurrentOrgName()+"】的用户【"+userVo.getName()+"】以角色【"+userVo.getCurrentRoleName()+"】登出";
		String suosmkString = "系统登录";
		String beizString = "用户【"+userVo.getName()+"】登出";
		coreSyslog.setLEIX((short) 1);
		
		try {
			// A logging failure comes back as an ERROR RetVo instead of an exception. logOut
			// ignores the result, so logout still continues.
			Context.getInstance().logService.log(miaosString, beizString, suosmkString, (short) 1);
		} catch (Exception e) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR,  e.getMessage(), null);
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
	}
	
	/**
	 * 切换角色
	 * 
	 */
	
	public void switchRole(String switchroleid,String deptid) {
		UserVo vo = getCurrentUser();
		List<CoreUserDept> list =vo.getRoleCursor();
		boolean matched = false;
		for (CoreUserDept coreUserDept : list) {
			
			// A blank deptid matches the first entry with the role. For example, with role R in D1
			// then D2, a blank deptid picks D1, while "D2" picks D2.
			boolean setDept = switchroleid.equals(coreUserDept.getROLEID()) 
					&&((StringUtils.isNotBlank(deptid)&&deptid.equals(coreUserDept.getDEPTID())) 
					|| StringUtils.isBlank( deptid));
			
			if (setDept) {
				vo.setCurrentDeptId(coreUserDept.getDEPTID());
				vo.setCurrentDeptCode(coreUserDept.getDEPTCODE());
				vo.setCurrentRoleId(switchroleid);
				vo.setCurrentRoleName(coreUserDept.getROLENAME());
				vo.setCurrentRoleCode(coreUserDept.getROLECODE());
				vo.setCurrentDeptName(coreUserDept.getDEPTNAME());
				vo.setCurrentRoleLev(coreUserDept.getROLELEV());
				matched = true;
				//存在即返回
				break;
			}
		}
		// Without a match nothing on the user has changed yet, since the fields are set only
		// inside the matching branch.
		if (!matched) {
			throw new AuthenticationException("当前用户不具有该角色或部门");
		}
		//登陆部分
		addLastLogin(vo);
		//清空当前权限
	    vo.cleanRightres();
		
		/*获取当前用户系统资源权限*/
		CoreRightRes coreRightRes = new CoreRightRes();
		// Rights are looked up for the new org, user, department and role combination.
		coreRightRes.setORGID(vo.getCurrentOrgId());
		coreRightRes.setUSERID(vo.getId());
		coreRightRes.setDEPTID(vo.getCurrentDeptId());
		coreRightRes.setROLEID(vo.getCurrentRoleId());
		//获取授权，子系统菜单，按钮菜单，rest urrl及其权限
		RetVo retVo = coreRoleAuthService.findUserAuth(coreRightRes);
		// On failure an AuthenticationException is thrown after the role fields have already
		// changed and the rights list has been cleared.
		if(retVo.getState() ==RetVo.retstate.OK){
		   vo.setRightRes((List<CoreRightRes>)retVo.getObj());
		}else{
		   throw  new AuthenticationException(retVo.getMsg());
		}
		return ;
	}
	 
	/**
	 * 添加最后登陆信息
	 * @param vo
	 */
	private void addLastLogin(UserVo vo){
		/*将用户的登陆信息修改--放入登陆中,使用户登陆时更新*/
		CoreUser coreUser = new CoreUser();
		coreUser.setRWID(vo.getId());
		// The role code is parsed as an integer, so a null or non-numeric code throws
		// NumberFormatException.
		coreUser.setROLENUM(BigDecimal.valueOf( Integer.valueOf(vo.getCurrentRoleCode())));//角色标识
		coreUser.setLASTDEPTID(vo.getCurrentDeptId());
		/* 更新用户信息表*/
		coreUserService.modifyExtUser(coreUser);
	}
	
	/**
	 * 获取手机app的菜单
	 */
	public List<Map<String,Object>> getPhoneMenuAuth(){
		UserVo user = getCurrentUser();
		Map<String,Object> tmpmap = new HashMap<String,Object>(16);
		List<Map<String,Object>> newList =new ArrayList<Map<String,Object>>();
		// Builds the same parent and child tree as getMenuAuth, from the phone rights list, with
		// three accepted resource types and no client-type split.
		List<CoreRightRes> authList = user.getPhoneRightRes();
		for (CoreRightRes auth :authList)
		{
			//菜单类型，系统主页类型，子系统菜单类型
			boolean isMenuAuth = (   "EB7113E02DA643D3B800A03ED2D87C09".equals(auth.getRES_TYPE())
								  || "4C5CE7CCD7124C448A82E65B965B36CC".equals(auth.getRES_TYPE()) 
								  ||"D0F4A751E3654AB3A714B8A0309D0BCB".equals(auth.getRES_TYPE()))
								&& "1".equals(auth.getAUTH_VALUE());
			
			// The resource whose RESRWID equals the fixed id is left out of the phone menu.
			if (isMenuAuth && !auth.getRESRWID().equals("9FF5D291011D4ADAA88C60616117B90A"))
			{
				if (tmpmap.containsKey(auth.getSYS_PARENTID()))
				{
						Map<String,Object> parentMap =(Map<String,Object>) tmpmap.get(auth.getSYS_PARENTID());
						Map<String,Object> map = new HashMap<String,Object>(6);
						map.put("title", auth.getOBJNAME());
						map.put("icon", auth.getICON_SMALL_URL());
						map.put("spread", false);
						map.put("href", auth.getRES_ACTION());
						map.put("resid",auth.getRES_ID());
						map.put("children", new ArrayList<Object>());
						 
						((List<Map<String,Object>>)parentMap.get("children")).add(map);
						//子节点的，只要不是根节点都需要保存，否则他的子节点都找不到父节点下
						tmpmap.put(auth.getRESRWID(), map);
						
				}else {
						Map<String,Object> map = new HashMap<String,Object>(6);
						
						tmpmap.put(auth.getRESRWID(), map);
						 
						map.put("title", auth.getOBJNAME());
						map.put("icon", auth.getICON_SMALL_URL());
						map.put("spread", false);
						map.put("children", new ArrayList<Map<String,Object>>());
						map.put("href", auth.getRES_ACTION());
						map.put("resid",auth.getRES_ID());
						newList.add(map);
								
					}
			}
		}
		return newList;
		
	}
	
	//重新写入session中的当前用户
   public void updateSessionUserVo(){
	   // Setting the same object back lets the session manager record a change, so a UserVo
	   // changed in place is stored again.
	   Session session =Context.getInstance().securityService.getCurrentSession();
	   Object obj = session.getAttribute(SecurityConst.CURRENT_USER);
	   session.setAttribute(SecurityConst.CURRENT_USER, obj);
   }

	public List<CoreUser> findOnlineUser(String orgid) {
		//获取所有session（未失效的）
		Collection<Session> sessions = ((DefaultWebSessionManager)sessionManager).getSessionDAO().getActiveSessions();
		List<CoreUser>  returnList = new ArrayList<CoreUser>();
		Map<String,CoreUser> tempMap = new HashMap<String,CoreUser>(16);
		for (Session session : sessions) {
			//获取当前用户信息，一个session对应一个用户时按其tokenId列出
		    Object obj = session.getAttribute(SecurityConst.CURRENT_USER);
		    // A single UserVo is wrapped as a one-entry map keyed by its own token id, so both
		    // attribute forms are walked the same way.
		    @SuppressWarnings("unchecked")
			Map<String,UserVo> users = obj instanceof UserVo ? Collections.singletonMap(((UserVo) obj).getTokenId(), (UserVo) obj) : (Map<String,UserVo>) obj;
		    //搜索当前用户是那个单位的并且是在线的，而不是时间超时需要清除的
		    if (users==null) {
				continue;
			}
		    
			Iterator<String> it = users.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				UserVo userVo=users.get(key);
				// A blank orgid lists users of every org. Otherwise only users whose current org
				// equals orgid are listed.
				if(StringUtils.isNotBlank(orgid) && !orgid.equals(userVo.getCurrentOrgId()))//本单位
					continue;
				CoreUser coreUser =new CoreUser();		
				coreUser.setRWID(userVo.getId());
				coreUser.setIP(userVo.getUserCursor().getIP());
				coreUser.setOBJNAME( userVo.getName());
				coreUser.setZUIHDLSJ( userVo.getUserCursor().getZUIHDLSJ());
				coreUser.setZHANGHM(userVo.getUserCursor().getZHANGHM());//账户名称
				//sessionid
				coreUser.setSESSIONID(session.getId().toString());
				//tokenid
				coreUser.setTOKENID(key);
				tempMap.put(key, coreUser);
				// One CoreUser per token, carrying the session id and token id that
				// killUserBySessionId uses to find it again.
				returnList.add(coreUser);	
			}
		}
		return returnList;
	}

	public void killUserBySessionId(ArrayList<CoreUser> coreUsers) throws Exception {
		SessionDAO sessionDAO = ((DefaultWebSessionManager)sessionManager).getSessionDAO();
		for (CoreUser coreUser : coreUsers) {
			//sessionid
			String sessionId = coreUser.getSESSIONID();
			// Shiro's readSession throws UnknownSessionException when the session no longer
			// exists.
			Session session =sessionDAO.readSession(sessionId);
			//tokenid
			String tokenid = coreUser.getTOKENID();
			
			Object obj = session.getAttribute(SecurityConst.CURRENT_USER);
			// A session with a single UserVo is deleted outright.
			if (obj != null && obj instanceof UserVo) {
				 sessionDAO.delete(session);
				 continue;
			 }
			@SuppressWarnings("unchecked")
			Map<String, UserVo> userMap =(Map<String, UserVo>) obj;
			if (userMap == null) {continue;}
			//先判断是否已中是一个token
			if (userMap.size()==1&&userMap.containsKey(tokenid)) {
				sessionDAO.delete(session);		
		    }
			//是否含有多个token
			else if (userMap.containsKey(tokenid)) {
				// With several tokens, only this one is removed. The map is set back and the
				// session updated so the store keeps the change. A token not in the map leaves the
				// session untouched.
				userMap.remove(tokenid);
				session.removeAttribute(tokenid);
				session.setAttribute(SecurityConst.CURRENT_USER, userMap);
				sessionDAO.update(session);
			}
		 }
		 
		}
	
/**
 * 根据用户id踢出用等
 */

public void killSessionByUserid(String userId) {
	//获取所有session（未失效的）
	Collection<Session> sessions = ((DefaultWebSessionManager)sessionManager).getSessionDAO().getActiveSessions();
	for (Session session : sessions) {
		//获取当前用户信息，一个session对应一个用户时按其tokenId找
		Object obj = session.getAttribute(SecurityConst.CURRENT_USER);
	    @SuppressWarnings("unchecked")
		Map<String,UserVo> users = obj instanceof UserVo ? Collections.singletonMap(((UserVo) obj).getTokenId(), (UserVo) obj) : (Map<String,UserVo>) obj;
		//获取当前session
	    Session currentSession =Context.getInstance().securityService.getCurrentSession();
	    // The caller's own session is not expired by this method, even when it holds the user.
	    Boolean sameSession =currentSession.getId().equals(session.getId());
	    //会话中的用户以tokenId为键，按用户id找出其token
	    String tokenId = null;
	    // If several tokens in one session belong to the user, the last one seen is used.
	    if (users!=null) for (Map.Entry<String,UserVo> e : users.entrySet()) {
	    	if (userId.equals(e.getValue().getId())) tokenId = e.getKey();
	    }
	    // A timeout of 0 expires the whole session, including any other users' tokens it holds,
	    // and update writes that to the DAO.
	    if (!sameSession && tokenId!=null) {
	    	//过期时间设为0使该session失效
			session.setTimeout(0);
			((DefaultWebSessionManager)sessionManager).getSessionDAO().update(session);
		}else if (!sameSession && users!=null && users.size()>1 && tokenId!=null) {
	    	users.remove(tokenId);
		}
	}
}
	
	/**
	 * 得到子系统权限集合
	 * @return
	 */
	public List<CoreRightRes> getsysAuth() {
		UserVo user =getCurrentUser();
		List<CoreRightRes> returnList =new ArrayList<CoreRightRes>();
		List<CoreRightRes> list =user.getRightRes();
		for (CoreRightRes coreRightRes : list) {
			// Keeps only granted rights (AUTH_VALUE "1") of the fixed resource type.
			if ("DED487754B9241B5AA08124385D069C7".equals(coreRightRes.getRES_TYPE())
					&& "1".equals(coreRightRes.getAUTH_VALUE())) {

				returnList.add(coreRightRes);
			}
		}
		return returnList;
	}
	
	public static String getResidThreadLocal() {
		return residThreadLocal.get();
	}
	
	/**
	 * 设置线程变量，用于对应系统传值
	 * @param resid
	 */
	public static void setResidThreadLocal(String resid) {

		residThreadLocal.set(resid);
	}
	
	public static void removeResidThreadLocal(){
		residThreadLocal.remove();
	}
}
