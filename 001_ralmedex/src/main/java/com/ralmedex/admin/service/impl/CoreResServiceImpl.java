/*
 * Manages a tree of CoreRes resources in which each row keeps SYS_PARENTS, an underscore-joined
 * path of ancestor ids that ends in its own id. An organization that does not own a resource sees
 * it through linkage rows that carry a visibility flag. Edits and deletes either change the
 * resource row itself or, when a different non-head organization is selected, change only that
 * organization's linkage row. Each call runs in one transaction that rolls back on any Exception.
 */
package com.ralmedex.admin.service.impl;

import com.ralmedex.admin.entity.CoreRes;
import com.ralmedex.admin.mapper.CoreResMapper;
import com.ralmedex.admin.service.CoreResService;
import com.ralmedex.z1.core.base.BaseServiceImpl;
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
public class CoreResServiceImpl extends BaseServiceImpl<CoreRes> implements CoreResService {

    @Autowired
    private CoreResMapper coreResMapper;

    @Override
    public List<CoreRes> findMenuData(Map<String,Object> map) {
        // This changes the caller's map in place: it copies the lowercase orgid into ORGID and
        // forces a single page of up to 100000 rows, so menus come back unpaged.
        map.put("ORGID",map.get("orgid"));
        map.put("limit","100000");
        map.put("page","1");
        return coreResMapper.selectMenu(map);
    }

    @Override
    public void removeById(CoreRes coreRes) throws Exception {
        String selorgid = coreRes.getSELORGID();
        //组织ID
        String orgid = coreRes.getORGID();
        String rwid = coreRes.getRWID();
        //根据父节点查询数据
        List<CoreRes> dataList = coreResMapper.selectByPid(rwid);

        // A resource with children can be removed only when the selected organization is neither
        // the head organization nor the owner, and every child already has a hidden (VISIBILITY 0)
        // linkage row for it; otherwise the first child found throws and nothing is removed.
        if(dataList.size()>0){
            for(CoreRes tempCoreRes:dataList){
                //总组织或资源所属组织下存在子节点时不能删除
                if("9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)||orgid.equals(selorgid)){
                    throw new Exception(coreRes.getOBJNAME()+"存在子节点，请先删除子节点");
                }else{
                    //查询资源联动表，子节点未在当前组织隐藏时不能删除
                    Map<String, Object> params = new HashMap<String, Object>(3);
                    params.put("ORGID",selorgid);
                    params.put("RES_ID",tempCoreRes.getRWID());
                    params.put("VISIBILITY",(short)0);//0当前组织隐藏，1当前组织不隐藏
                    List<CoreRes> mxList = coreResMapper.selectMxList(params);
                    if(mxList==null||mxList.size()==0){
                        throw new Exception(coreRes.getOBJNAME()+"存在子节点，请先删除子节点");
                    }
                }
            }
        }
        //当前组织不是总组织
        if(!StringUtils.isBlank(selorgid)&&!"9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)){
            coreRes.setORGID(orgid);
            //当前组织等于资源所属组织，直接删除数据
            if(orgid.equals(selorgid)){
                coreResMapper.deleteByPrimaryKey(rwid);
            }else{
                //对当前组织隐藏该资源
                //删除资源联动表数据
                coreResMapper.delCoreresmx(coreRes);
                // A non-owner organization "deletes" by hiding: its linkage row is removed and
                // replaced by one with MXVISIBILITY 0 and a new MXRWID, which is the marker the
                // child check above looks for.
                coreRes.setMXVISIBILITY((short) 0);
                coreRes.setMXRWID(UtilServiceImpl.getUUID());
                coreResMapper.insertCoreresmx(coreRes);
            }

        }else{
            //直接删除数据
            coreResMapper.deleteByPrimaryKey(rwid);
            //直接删除资源联动表数据
            coreRes.setSELORGID(null);
            // SELORGID is cleared so that the selected organization is not passed to delCoreresmx
            // when the resource's linkage rows are removed.
            coreResMapper.delCoreresmx(coreRes);
        }
    }

    @Override
    public int modify(CoreRes coreRes) {
        //所选组织不为空、不是总组织且不等于资源所属组织时，覆盖资源联动表
        String orgid = coreRes.getORGID();
        String selorgid = coreRes.getSELORGID();
        // Only a non-blank, non-head organization that does not own the resource lands here; its
        // linkage row is replaced with a visible one (MXVISIBILITY 1), and the resource row itself
        // is not updated.
        if(StringUtils.isNotBlank(selorgid)&&!"9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)&&!selorgid.equals(orgid)){
            coreRes.setMXRWID(UtilServiceImpl.getUUID());
            coreRes.setMXVISIBILITY((short)1);//不隐藏
            this.delAndInsertCoreresmx(coreRes);
        }else {
            String rwid = coreRes.getRWID();
            String parentid = coreRes.getSYS_PARENTID();
            //原资源
            CoreRes oldRes = coreResMapper.selectByPrimaryKey(rwid);
            // A null stored parent becomes an empty string, so when both the old and new parents
            // are null the path is still rebuilt, because "" does not equal null.
            String oldParentid = oldRes.getSYS_PARENTID()==null?"":oldRes.getSYS_PARENTID();
            if(!oldParentid.equals(parentid)){
                //资源id，父级路径
                if(StringUtils.isBlank(parentid)){
                    // A root keeps only its own id as its path; otherwise the parent's path is
                    // extended, so parent path P gives P_R for resource R.
                    coreRes.setSYS_PARENTS(coreRes.getRWID());
                }else{
                    CoreRes pcoreRes = coreResMapper.selectByPrimaryKey(parentid);
                    coreRes.setSYS_PARENTS(pcoreRes.getSYS_PARENTS()+"_"+coreRes.getRWID());
                }
                //查询所有下级节点（父级路径含当前资源id）
                Map<String, Object> map = new HashMap<>(1);
                map.put("SYS_PARENTS", coreRes.getRWID());
                // Every row whose SYS_PARENTS holds this resource is read and rewritten here.
                List<CoreRes> coreResList = coreResMapper.selectList(map);
                for (CoreRes childCoreRes : coreResList) {
                    // Skips the resource itself, whose own path holds its id.
                    if(childCoreRes.getRWID().equals(coreRes.getRWID())){
                        continue;
                    }
                    String sysParents = childCoreRes.getSYS_PARENTS();
                    //用新的父级路径替换当前资源id及之前的路径
                    int position = sysParents.indexOf(rwid);
                    // Worked case: child path X_R_C with R at index 2 keeps what follows R (the
                    // cut at 2+32 treats R as 32 characters), which gives P_R_C under a new path
                    // P_R.
                    sysParents=coreRes.getSYS_PARENTS()+sysParents.substring(position+32,sysParents.length());
                    childCoreRes.setSYS_PARENTS(sysParents);
                    coreResMapper.updateByPrimaryKeySelective(childCoreRes);
                }
            }
            // The resource row is written after its children, with the new path already set on
            // coreRes.
            coreResMapper.updateByPrimaryKeySelective(coreRes);
        }
        // Always returns 0, whatever was updated.
        return 0;
    }

    /**
     *  插入联动资源
     * @param coreRes
     */
    @Override
    public void updCoreresmx(CoreRes coreRes) {
        coreResMapper.insertCoreresmx(coreRes);
    }

    @Override
    public void delCoreresmx(CoreRes coreRes) {
        coreResMapper.delCoreresmx(coreRes);
    }

    @Override
    public void delAndInsertCoreresmx(CoreRes coreRes) {
        // The delete runs before the insert, so the row just inserted is not removed by it.
        coreResMapper.delCoreresmx(coreRes);
        coreResMapper.insertCoreresmx(coreRes);
    }

    @Override
    public CoreRes addEntity(CoreRes entity) throws Exception {
        String rwid = entity.getRWID();
        String selorgid = entity.getSELORGID();
        // A missing sort value is derived from selectMaxCount; for example, a maximum of 5 gives
        // sord 6 and SYS_SORT 7.0.
        if(entity.getSYS_SORT()==null){
            int sord= this.findMaxFloatSort()+1;
            entity.setSYS_SORT(Double.valueOf(sord+1));
        }
        // The id must be set before the path is built, because SYS_PARENTS ends with it.
        if(StringUtils.isBlank(rwid)){
            rwid=UtilServiceImpl.getUUID();
            entity.setRWID(rwid);
        }
        String parentid = entity.getSYS_PARENTID();
        if(StringUtils.isBlank(parentid)){
            entity.setSYS_PARENTS(rwid);
        }else {
            CoreRes pCoreRes = coreResMapper.selectByPrimaryKey(parentid);
            entity.setSYS_PARENTS(pCoreRes.getSYS_PARENTS()+'_'+rwid);
            // The parent is marked non-leaf (SYS_ISLEAF 0) only when no organization or the head
            // organization is selected; adding under any other organization leaves the parent's
            // flag unchanged.
            if(StringUtils.isBlank(selorgid)||"9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)){
                CoreRes parentCoreRes = new CoreRes();
                parentCoreRes.setRWID(parentid);
                parentCoreRes.setSYS_ISLEAF((short)0);
                coreResMapper.updateByPrimaryKeySelective(parentCoreRes);
            }
        }
        // A blank or head selection makes the head organization the owner; any other selection
        // becomes the owner.
        if(StringUtils.isBlank(selorgid)||"9C876276D8884BFF94DF343E2A4EED7D".equals(selorgid)){
            entity.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        }else{
            //当前组织ID
            if(StringUtils.isNotBlank(selorgid)){
                entity.setORGID(selorgid);
            }
        }
        //是否末级
        entity.setSYS_ISLEAF(Integer.valueOf(1).shortValue());//设置为末级
        // The insert comes last, after id, path, sort and owner are set, and the returned entity
        // carries these generated values.
        coreResMapper.insertSelective(entity);
        return entity;
    }

    @Override
    public int findMaxFloatSort() {

        return coreResMapper.selectMaxCount();
    }

    @Override
    public List<CoreRes> findSystem() {
        return coreResMapper.selectSystem();
    }
}
