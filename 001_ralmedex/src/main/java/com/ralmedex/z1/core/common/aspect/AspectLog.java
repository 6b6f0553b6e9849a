/*
 * Writes readable audit log entries for entity add, edit and delete operations, given the join
 * point of the intercepted call. Entity classes expose their table through getMAINTABLENAME_ZLFW.
 * CoreSyslogService supplies display names for the table and its columns, and only fields that
 * have a display name appear in the text. The text is built from each non-static field's public
 * getter. The function name comes from the entity's FUNCTIONID_ZLFW, resolved through the current
 * user's right resources. Entries go to the shared log service with the short code 1.
 */
package com.ralmedex.z1.core.common.aspect;

import com.ralmedex.admin.entity.CoreRightRes;
import com.ralmedex.z1.core.base.BaseEntity;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.security.service.CoreSyslogService;

import java.beans.IntrospectionException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.formula.functions.T;
import org.aspectj.lang.JoinPoint;

/**
 * 描述说明 ：日志切面
 */
public class AspectLog {

    /**
     * Matched against Class.toString(), which reads "class <name>" for classes.
     */
    private static String CLASSNAME = "class";
    /**
     * This is Class.toString() of java.lang.String; it is used to tell String arguments apart from
     * entity objects.
     */
    private static String CLASSFULLNAME = "class java.lang.String";


    /**
     * 描述：记录新增实体的日志
     *
     * @throws SecurityException
     * @throws NoSuchMethodException
     */
    public void entityAddLog(JoinPoint joinPoint) throws SecurityException, NoSuchMethodException, Exception {

        // Only calls with exactly one argument are logged, and that argument's fields describe the
        // new record.
        if (joinPoint.getArgs().length == 1
                && joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSNAME) > -1) {

            dologwithEntity(joinPoint.getArgs()[0], "add");

        }

    }

    private void dologwithEntity(Object object, String type) throws Exception {
        // Without a resolvable function name, for example for a non-BaseEntity or when no user is
        // logged in, nothing is logged.
        String functionname = getFunctionName(object);
        if (StringUtils.isBlank(functionname)) {
            return;
        }
        Class<?> targetClass = object.getClass();
        String tablename = getTableName(object);
        Map<String, String> modelMap = getTableModelMap(tablename);
        // An empty map means no display names were found for the table, so nothing is written.
        if (modelMap.size() == 0) {
            return;
        }
        StringBuffer miaos = new StringBuffer();
        StringBuffer errorlog = new StringBuffer();
        String addtypeString = "add";
        if (addtypeString.equals(type)) {
            miaos.append("新增" + modelMap.get(tablename) + ":");
        } else {
            miaos.append("修改" + modelMap.get(tablename) + ":");
        }

        Field[] fields = targetClass.getDeclaredFields();
        for (Field temField : fields) {
            String temFieldName = temField.toString();
            if (temFieldName.indexOf("static") == -1) {
                try {
                    // The getter is "get" plus the exact field name, so a field NAME needs
                    // getNAME(). A missing getter lands in the catch and is added to the error
                    // text rather than stopping the loop.
                    Method m = targetClass.getMethod("get" + temField.getName());
                    int modifiers = m.getModifiers();
                    if (Modifier.isPublic(modifiers)) {
                        // Field.toString() gives the modifiers, type and qualified name, e.g.
                        // "private java.lang.String com.x.User.NAME"; the text after the last dot,
                        // NAME, is the key into the label map.
                        temFieldName = temFieldName.substring(temFieldName.lastIndexOf(".") + 1, temFieldName.length());
                        Object value = m.invoke(object);
                        // Null, blank, empty collections and maps, and arrays of only empty
                        // elements are left out of the description.
                        if (!isEmpty(value)) {
                            String val = value.toString();

                            if (modelMap.containsKey(temFieldName)) {
                                if ("add".equals(type)) {
                                    miaos.append("【" + modelMap.get(temFieldName) + "】为【" + val + "】,");
                                } else {
                                    miaos.append("【" + modelMap.get(temFieldName) + "】修改为" + val + ",");
                                }

                            }

                        }
                    }
                } catch (Exception e) {
                    if (errorlog.length() == 0) {
                        errorlog.append("记录日志出错原因：" + e.toString());
                    } else {
                        errorlog.append("," + e.toString());
                    }
                }

            }

        }

        // Removes the trailing comma, or the colon when no field was appended. Example: table
        // label 用户 and field NAME labelled 名称 with value abc give "新增用户:【名称】为【abc】".
        miaos.deleteCharAt(miaos.length() - 1);
        dolog(miaos, functionname);
        // Reflection errors are written as a second entry under the same function name.
        if (errorlog.length() > 0) {
            dolog(errorlog, functionname);
        }
    }

    private void dolog(StringBuffer miaos, String functionname) {
        try {
            // Logging failures are printed and swallowed, so a failed write does not propagate
            // from this method.
            Context.getInstance().logService.log(miaos.toString(), functionname, functionname, (short) 1);
        } catch (Exception e) {
            System.out.println("记录日志出错：" + e.getMessage());
        }

    }

    private Map<String, String> getTableModelMap(String tablename) {
        CoreSyslogService coreSyslogService = (CoreSyslogService) Context.getInstance().getBean("CoreSyslogService");
        // Each row maps a column code MXZD_BIANH to its display name MXZD_MINGC.
        List<Map<String, String>> listMap = coreSyslogService.findTableModel(tablename);
        Map<String, String> resultMap = new HashMap<String, String>(16);
        for (Map<String, String> temp : listMap) {
            resultMap.put(temp.get("MXZD_BIANH"), temp.get("MXZD_MINGC"));
        }
        // The table's own display name is stored under the table name itself, minus a trailing
        // "表", so "用户表" becomes "用户".
        String tablecname = coreSyslogService.findTableName(tablename);
        if (tablecname != null) {
            String key = "表";
            if (tablecname.endsWith(key)) {
                tablecname = tablecname.substring(0, tablecname.length() - 1);
            }
            resultMap.put(tablename, tablecname);
        }
        return resultMap;
    }

    /**
     * 描述：记录修改实体的日志
     *
     * @throws Exception
     */
    public void entityModifyLog(JoinPoint joinPoint) throws Exception {
        if (joinPoint.getArgs().length == 1
                && joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSNAME) > -1) {

            dologwithEntity(joinPoint.getArgs()[0], "edit");
        }
    }

    /**
     * 描述：记录删除实体的日志
     */
    public void entityDelLog(JoinPoint joinPoint) throws Exception {
        // The table comes from the generic type of the target's superclass, not from the argument,
        // so calls that pass only an ID can still be labelled.
        String tableName = getDelTableName(joinPoint);
        if (StringUtils.isBlank(tableName)) {
            return;
        }
        // A single argument that is neither a String nor a number is logged from its fields.
        // Otherwise the first argument, if any, is logged as an ID through toString.
        if (joinPoint.getArgs().length == 1
                && joinPoint.getArgs()[0].getClass().toString().indexOf(CLASSFULLNAME) == -1
                && !(joinPoint.getArgs()[0] instanceof Number)) {
            dologwithEntityDel(joinPoint.getArgs()[0], tableName);
        } else if (joinPoint.getArgs().length > 0) {

            Map<String, String> modelMap = getTableModelMap(tableName);
            StringBuffer miaos = new StringBuffer();
            // Falls back to the raw table name when no display name is found; this entry has an
            // empty function name.
            tableName = modelMap.get(tableName) == null ? tableName : modelMap.get(tableName);
            miaos.append("删除" + tableName + ":ID为【" + joinPoint.getArgs()[0].toString() + "】");
            dolog(miaos, "");
        }
    }

    private String getDelTableName(JoinPoint joinPoint)
            throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        String tableName = "";

        // Works only when the target class extends a parameterized type. Its first type argument
        // is instantiated through a no-argument constructor and asked for its table name;
        // otherwise "" is returned.
        Type superclass = joinPoint.getTarget().getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = null;
        if (superclass instanceof ParameterizedType) {
            parameterizedType = (ParameterizedType) superclass;
            Type[] typeArray = parameterizedType.getActualTypeArguments();
            if (typeArray != null && typeArray.length > 0) {
                Class<T> t = (Class<T>) typeArray[0];
                Object obj = t.newInstance();
                Method[] methods = t.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.toString().indexOf("getMAINTABLENAME_ZLFW") > -1) {
                        tableName = (String) method.invoke(obj);

                        return tableName;
                    }
                }

            }
        }
        return tableName;
    }

    private void dologwithEntityDel(Object object, String tablename) throws Exception {

        Class<?> targetClass = object.getClass();
        String functioname = "";
        Map<String, String> modelMap = null;
        String listname = "List";
        // Any class whose toString contains "List" is cast to List, and each element gets its own
        // entry.
        if (targetClass.toString().contains(listname)) {
            List<Object> list = (List<Object>) object;
            for (int i = 0; i < list.size(); i++) {
                Object element = list.get(i);

                // The label map is fetched once, on the first element; if it is empty, the whole
                // list goes unlogged.
                if (modelMap == null) {
                    modelMap = getTableModelMap(tablename);
                    if (modelMap.size() == 0) {
                        return;
                    }

                }
                StringBuffer miaos = new StringBuffer();
                miaos.append("删除" + modelMap.get(tablename) + ":");
                // String elements are logged as IDs; other elements are described by their
                // labelled fields.
                if (element instanceof String) {
                    miaos.append("ID为【" + element.toString() + "】");
                } else {
                    joinmiaos(element, modelMap, miaos);
                }

                dolog(miaos, functioname);
            }

        } else if (targetClass.toString().contains(CLASSNAME) && !targetClass.toString().contains(CLASSFULLNAME)) {
            functioname = getFunctionName(object);
            functioname = functioname == null ? "" : functioname;
            modelMap = getTableModelMap(tablename);
            if (modelMap.size() == 0) {
                return;
            }
            StringBuffer miaos = new StringBuffer();
            miaos.append("删除" + modelMap.get(tablename) + ":");

            joinmiaos(object, modelMap, miaos);
            dolog(miaos, functioname);
        }

    }

    /**
     * 判断对象是否为空.
     *
     */

    private boolean isEmpty(Object obj) {

        if (obj == null) {
            return true;

        } else if (obj instanceof String) {
            return StringUtils.isBlank((String) obj);
        } else if (obj instanceof CharSequence) {
            // StringBuffer/StringBuilder
            return ((CharSequence) obj).length() == 0;
        } else if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        } else if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        } else if (obj instanceof Object[]) {
            // An array counts as empty when it has no elements or every element is itself empty,
            // e.g. {null, " "}. Primitive arrays fall through to the last branch and are never
            // empty.
            Object[] array = (Object[]) obj;
            if (array.length == 0) {
                return true;
            }
            boolean empty = true;
            for (int i = 0; i < array.length; i++) {
                if (!isEmpty(array[i])) {
                    empty = false;
                    break;
                }
            }
            return empty;
        } else {
            return false;
        }
    }

    private String getFunctionName(Object obj) {
        try {
            if (obj == null) {
                return null;
            }
            // Only BaseEntity instances carry a function ID; anything else yields null.
            if (obj instanceof BaseEntity) {
                String functionid = ((BaseEntity) obj).getFUNCTIONID_ZLFW();
                UserVo user = Context.getInstance().securityService.getCurrentUser();
                if (user == null) {
                    return null;
                }
                // The function ID is looked up among the current user's right resources, and its
                // OBJNAME becomes the function name.
                CoreRightRes coreRightRes = user.getExistRightRes(functionid);
                if (coreRightRes == null) {
                    return null;
                }
                return (coreRightRes.getOBJNAME());

            }

        } catch (Exception e) {
            // Errors are logged as their own entry, and null is returned.
            dolog(new StringBuffer().append("获取功能信息出错" + e.getMessage()), "日志记录功能");
        }
        return null;

    }

    private String getTableName(Object obj)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException,
            SecurityException, NoSuchMethodException {
        if (obj != null) {
            Class<?> targetClass = obj.getClass();
            // Only methods declared on the runtime class itself are searched, so an inherited
            // getMAINTABLENAME_ZLFW is not found and null is returned.
            Method[] methods = targetClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.toString().indexOf("getMAINTABLENAME_ZLFW") > -1) {
                    return (String) method.invoke(obj);
                }
            }
        }
        return null;
    }

    private void joinmiaos(Object object, Map<String, String> modelMap, StringBuffer miaos)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> temptargetClass = object.getClass();

        Field[] fields = temptargetClass.getDeclaredFields();
        String temFieldName;
        Method m;
        for (Field temField : fields) {
            temFieldName = temField.toString();
            if (temFieldName.indexOf("static") == -1) {
                // Unlike dologwithEntity, a missing getter here throws out of the method instead
                // of being collected.
                m = temptargetClass.getMethod("get" + temField.getName());
                temFieldName = temFieldName.substring(temFieldName.lastIndexOf(".") + 1, temFieldName.length());
                Object value = m.invoke(object);

                if (!isEmpty(value)) {
                    String val = value.toString();
                    if (modelMap.containsKey(temFieldName)) {
                        // Produces "label为【value】," pieces, without the 【】 around the label that
                        // add and edit entries use.
                        miaos.append(modelMap.get(temFieldName) + "为【" + val + "】,");
                    }
                }
            }
        }
        // Drops the trailing comma, or the caller's colon if no labelled field had a value.
        miaos.deleteCharAt(miaos.length() - 1);

    }

}
