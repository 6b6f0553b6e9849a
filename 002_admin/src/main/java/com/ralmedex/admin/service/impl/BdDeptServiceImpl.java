/*
 * Manages department records as a tree held in SYS_PARENTID, underscore-joined SYS_PARENTS paths,
 * SYS_ISLEAF flags and SYS_SORT values. Adding a child marks its parent non-leaf through modify.
 * Removing a department first checks for assigned users and may mark the parent a leaf again.
 * Dragging rewrites the paths of descendants. The overridden modify also copies the start flag to
 * direct children, so every internal call to modify carries that cascade. The class-level
 * transaction rolls back on any exception, so a batch removal that fails midway undoes the
 * deletions already made.
 */
package com.ralmedex.admin.service.impl;

import com.ralmedex.admin.service.BdDeptService;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.BdDept;
import com.ralmedex.z1.core.security.entity.CoreUserDept;
import com.ralmedex.z1.core.security.mapper.BdDeptMapper;
import com.ralmedex.z1.core.security.mapper.CoreUserDeptMapper;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class BdDeptServiceImpl extends BaseServiceImpl<BdDept> implements
		BdDeptService{
	@Autowired
	private BdDeptMapper bdDeptMapper;

	@Autowired
	private CoreUserDeptMapper coreUserDeptMapper;

	@Override
	public void removeByObjs(List<BdDept> listbdpet) throws Exception {
		// 获取配置里面的删除项 是逻辑删除 还是 真正删除
		boolean isReallyDel = true;
		if (listbdpet!=null && listbdpet.size()>0){
			String orgid = listbdpet.get(0).getORGID();
			// One config value, read with the first department's ORGID, decides the mode for the
			// whole batch: "1" selects logical deletion, and anything else, including null, keeps
			// physical deletion.
			String value = Context.getInstance().config.getConfig(orgid, "A0ACBE9981744B54956E6F0E42CA0A83");
			if ("1".equals(value)){
				isReallyDel=false;
			}
		}
		for (BdDept bdDept : listbdpet) {
			CoreUserDept coreUserDept = new CoreUserDept();

			coreUserDept.setDEPTID(bdDept.getRWID());
			List<CoreUserDept> list = coreUserDeptMapper
					.selectDeptHasUser(coreUserDept);
			if (list.size() > 0) {
				throw new Exception("部门【" + list.get(0).getDEPTNAME()
						+ "】下还有人员，请先移除人员！");
			}
			if (isReallyDel) {//删除
				removeById(bdDept.getRWID());
			}else {//逻辑删除
				bdDept.setSYS_STATUS((short) 1);
				bdDeptMapper.updateByPrimaryKeySelective(bdDept);
			}
			String parentid = bdDept.getSYS_PARENTID();
			if(!StringUtils.isBlank(parentid)){
				Map<String,Object>map = new HashMap<String,Object>(2);
				map.put("ORGID",bdDept.getORGID());
				map.put("SYS_PARENTID", parentid);
				List<BdDept> parentBdDeptList = bdDeptMapper.selectList(map);
				//父部门下只有一个部门，那么就更新为叶子节点
				if(parentBdDeptList.size()==1){
					BdDept parentBddept = parentBdDeptList.get(0);
					parentBddept.setSYS_ISLEAF((short)1);
					this.modify(parentBddept);
				}
			}
		}
	}

	@Override
	public BdDept addEntity(BdDept bddept) throws Exception {
		//判断ID是否为空,为空则生成
		String rwid = bddept.getRWID();
		if(StringUtils.isBlank(rwid)){
			rwid = UtilServiceImpl.getUUID();
			bddept.setRWID(rwid);
		}
		String pid = bddept.getSYS_PARENTID();
		// 设置relations
		if(StringUtils.isBlank(pid)){
			bddept.setSYS_PARENTS(rwid);
		}else{
			BdDept pBddept = new BdDept();
			pBddept.setRWID(pid);
			//更新父结点为非叶子节点
			pBddept.setSYS_ISLEAF((short)0);
			this.modify(pBddept);

			// The caller's SYS_PARENTS is taken as the parent's path, so parent path P_Q with new
			// id R becomes P_Q_R, while a root's path is just its own id.
			bddept.setSYS_PARENTS(bddept.getSYS_PARENTS() + "_" + rwid);
		}
		//设置sort
		if(bddept.getSYS_SORT() == null){
			Double sort = this.getMaxSortByOrgid(bddept.getORGID());
			// With a highest sort of 4.0 the new department gets 5.0, and an organization with no
			// departments gives 1.0.
			sort = sort + 1.0;
			bddept.setSYS_SORT(sort);
		}
		//该添加方法 为添加叶子节点 所以设置为1
		bddept.setSYS_ISLEAF((short)1);
		bdDeptMapper.insertSelective(bddept);
		return bddept;
	}

	@Override
	public Double getMaxSortByOrgid(String orgid) {
		String value = bdDeptMapper.selectMaxSortByOrgid(orgid);
		// A missing maximum counts as zero, and a non-numeric value makes Double.valueOf throw
		// NumberFormatException.
		value = value==null?"0":value;
		return Double.valueOf(value);
	}

	@Override
	public List<BdDept> findList(Map<String,Object> params) {
		if(params.containsKey("RWID")){
			String key = (String) params.get("RWID");
			// A comma-separated RWID string such as "a,b" is replaced in the caller's own map by
			// the array {"a","b"} before the query runs.
			String[] keylist = key.split(",");
			params.put("RWID", keylist);
		}
		return bdDeptMapper.selectList(params);
	}

	@Override
	public void modifyDeptOnDrag(BdDept bdDept) throws Exception{
		bdDeptMapper.updateByPrimaryKeySelective(bdDept);
		// 更新当前节点的下级 parents
		Map<String,Object> map = new HashMap<String,Object>(2);
		map.put("ORGID", bdDept.getORGID());
		map.put("SYS_PARENTS", bdDept.getRWID());
		// 更新所有下级
		List<BdDept> childbdDeptList = bdDeptMapper.selectList(map);
	    for (BdDept childBdDept : childbdDeptList) {
	    	// The result is expected to include the dragged department itself, whose path was
	    	// already saved above.
	    	if(childBdDept.getRWID().equals(bdDept.getRWID())){ //去掉当前修改的本身
	    		continue;
	    	}
			String sysParents = childBdDept.getSYS_PARENTS();
			int position = sysParents.indexOf(bdDept.getRWID());
			// 32 为当前部门 ID 的长度，保留其后的路径部分
			sysParents = bdDept.getSYS_PARENTS() + sysParents.substring(position+32, sysParents.length());
			childBdDept.setSYS_PARENTS(sysParents);
			bdDeptMapper.updateByPrimaryKeySelective(childBdDept);
		}
	}

	@Override
	public List<BdDept> findDeptsByCorn(Map<String, Object> params) {
		return bdDeptMapper.selectListBdDept(params);
	}

	@Override
	public int modify(BdDept bdDept) throws Exception{
		super.modify(bdDept);
		//启停 也要更新下级
		Map<String,Object> map = new HashMap<String,Object>(2);
		map.put("ORGID", bdDept.getORGID());
		map.put("SYS_PARENTID", bdDept.getRWID());
		// 更新直接下级
		List<BdDept> childbdDepts = bdDeptMapper.selectList(map);
		for (BdDept childBdDept : childbdDepts) {
	    	if(childBdDept.getRWID().equals(bdDept.getRWID())){ //去掉当前修改的部门
	    		continue;
	    	}
	    	// Children are written through the mapper rather than modify, so the flag reaches only
	    	// one level down.
	    	childBdDept.setSTARTFLAG(bdDept.getSTARTFLAG());
	    	bdDeptMapper.updateByPrimaryKeySelective(childBdDept);
		}
		// Always returns 0, whatever the update counts are.
		return 0;
	}
}
