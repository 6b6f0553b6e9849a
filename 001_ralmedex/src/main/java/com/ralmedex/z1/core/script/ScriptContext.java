/*
 * Variable scope for scripts: a case-insensitive map filled at construction with the current
 * user's ids and codes, plus helpers that scripts call for strings, number formatting, array
 * aggregates, boolean folding, dates, master-detail grouping, QR images, URL downloads and SQL.
 * Because keys ignore case, "UserId" and "userid" reach the same entry. The SQL helpers take the
 * SqlExecutor or JdbcTemplate bean from Context on first use and keep it only in this instance.
 */
package com.ralmedex.z1.core.script;

import com.google.zxing.WriterException;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.QrCodeUtil;
import com.ralmedex.z1.core.util.SqlExecutor;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.UriUtils;

/**
 * 役割：脚本执行的上下文。
 * 内容：基本的方法操作；
 *
 */


public class ScriptContext extends CaseInsensitiveMap<String,Object> {
    private static final long serialVersionUID = 933747753127097596L;

    /**
     * The constructor reads the current user through Context, so the application Context must be
     * initialised before any ScriptContext is created.
     */
    public ScriptContext () {
          this.initDefaultValue();
    }

    /**
     * With no logged-in user the map stays empty and every user getter returns null. rolelev is
     * stored for scripts to read but has no getter here.
     */
    private void initDefaultValue() {
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if(null==user)
            return;
        this.put("userid", user.getId());
        this.put("roleid", user.getCurrentRoleId());
        this.put("deptid", user.getCurrentDeptId());
        this.put("orgid", user.getCurrentOrgId());
        this.put("orgcode", user.getCurrentOrgCode());
        this.put("deptcode", user.getCurrentDeptCode());
        this.put("rolecode", user.getCurrentRoleCode());
        this.put("rolelev", user.getCurrentRoleLev());
        this.put("usercode", user.getCurrentUserCode());
    }

    /**
     * Each getter casts to String, so a script that overwrites one of these keys with a non-String
     * value makes the getter throw ClassCastException.
     */
    public String getUserId() {
        return (String) this.get("userid");
    }

    public String getUserDeptId() {
        return (String) this.get("deptid");
    }

    public String getUserOrgId() {
        return (String) this.get("orgid");
    }

    public String getUserRoleId() {
        return (String) this.get("roleid");
    }

    public String getUserCode() {
        return (String) this.get("usercode");
    }

    public String getUserOrgCode() {
        return (String) this.get("orgcode");
    }

    public String getUserRoleCode() {
        return (String) this.get("rolecode");
    }

    /**
     * Blank covers null, empty and whitespace-only text, so isBank("  ") is true.
     */
    public boolean isBank(String value) {
        return StringUtils.isBlank(value);
    }
    public boolean isBank(Object value){
        return com.ralmedex.z1.core.util.StringUtils.isEmpty(value);
    }
    /**
     * Accepts anything Double.valueOf parses, including " 5 ", "1e3", "NaN" and "Infinity". Null
     * or unparsable text gives false instead of throwing.
     */
    public boolean isNumber(String value) {  //判读字符串是否为 数值类型。
        try {
            Double.valueOf(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public Double toNumber(String value){
        return Double.valueOf(value);
    }

    public boolean startWith(String source, String prefix) {
        return source.startsWith(prefix);
    }

    public boolean endWith(String source, String suffix) {
        return source.endsWith(suffix);
    }

    public int indexOf(String source, String str) {
        return source.indexOf(str);
    }

    public boolean contains(String source, String str) {
        return source.contains(str);
    }
    public String toUpper(String source){
        return source.toUpperCase();
    }
    public String toLow(String source){
        return source.toLowerCase();
    }
    public boolean equals(String source,String tagSource){
        return source.equals(tagSource);
    }
    public boolean equalsIgnoreCase(String source,String tagSource){
        return source.equalsIgnoreCase(tagSource);
    }
    public String getGuid(){ //产生一个uuid
        return UtilServiceImpl.getUUID();
    }
    /**
     * Blank text counts as length 0, so length("   ") is 0, not 3.
     */
    public int length(String source){
        if(StringUtils.isBlank(source)) return 0;
        return source.length();
    }
    /**
     * Blank input yields null rather than an empty string, so trim("  ") is null.
     */
    public String trim(String source){
        if(StringUtils.isBlank(source)) return null;
        return source.trim();
    }
    /**
     * regx is a Java regular expression, and $ or \ in tag act as group references and escapes; a
     * blank source returns null.
     */
    public String replaceAll(String source,String regx,String tag){
        if(StringUtils.isBlank(source)) return null;
        return source.replaceAll(regx, tag);
    }
    /**
     * Example: format("1234.5", 2, true) gives "1,234.50" in a locale that groups with commas,
     * because NumberFormat.getInstance follows the default locale; with showPermil false it gives
     * "1234.50". A null source also comes back unchanged, since the failed parse is caught.
     */
    public String format(String source, int length, boolean showPermil){
        double temp=0.0;
        try{
            temp = Double.valueOf(source);  //将字符串 尝试转换为double;
        }catch(Exception e){
            return source;//转换失败的时候，返回原来的值
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(length);
        nf.setMaximumFractionDigits(length);
        nf.setGroupingUsed(showPermil);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(temp);
    }

    public double sum(double[] values){
        double sum =0.0;
        for( double temp:values){
            sum+=temp;
        }
        return sum;
    }
    /**
     * The mean is rounded to two decimals by formatting and reparsing, so [1, 2, 2] averages
     * 1.666... and returns 1.67; an empty array returns 0.0.
     */
    public double avg(double[] values){
        double sum =0.0;
        int index=0;
        if(values.length==0) return 0.0;
        for( double temp:values){
            sum+=temp;
            index++;
        }
        double returnValue =sum/index;
        DecimalFormat df = new DecimalFormat("#.00");
        return Double.parseDouble(df.format(returnValue));
    }

    /**
     * An empty array returns 0.0, which callers cannot tell apart from a real maximum of 0.0; min
     * follows the same rule.
     */
    public double max(double[] values){
        double temp=0.0;
        if(values.length==0) return temp;
        temp=values[0];
        for( double value:values){
            if(value>temp){
                temp=value;
            }
        }
        return temp;
    }
    public double min(double[] values){
        double temp=0.0;
        if(values.length==0) return temp;
        temp=values[0];
        for( double value:values){
            if(value<temp){
                temp=value;
            }
        }
        return temp;
    }
    /**
     * Empty input gives 0.0, not 1; otherwise the first element seeds the product, so [2, 3, 4]
     * gives 24.
     */
    public double product(double[] values){
        double total=0.0;
        if(values.length==0) return total;
        total=values[0];
        for(int i=1;i<=values.length-1;i++ ){
            total*=values[i];
        }
        return total;
    }

    /**
     * Java evaluates both value arguments before the call, so any side effect in the branch not
     * chosen still happens.
     */
    public Object ifValue(boolean b,Object trueValue,Object falseValue){
        if(b){
            return trueValue;
        }else{
            return falseValue;
        }
    }


    /**
     * An empty array returns false here, as it does in or below; the loop stops at the first
     * false.
     */
    public boolean and(boolean[] args){
        if(args.length==0) return false;
        for(boolean temp:args){
            if(!temp) return false;
        }
        return true;
    }

    public boolean or(boolean[] args){
        if(args.length==0) return false;
        for(boolean temp:args){
            if(temp) return true;
        }
        return false;
    }

    /**
     * Returns the first element that the project's StringUtils.isEmpty does not treat as empty, or
     * null when every element is.
     */
    public Object nvl(Object[] arg){
        for(Object temp:arg){
            if(!com.ralmedex.z1.core.util.StringUtils.isEmpty(temp)){
                return temp;
            }
        }
        return null;
    }

    /**
     * A new SimpleDateFormat is built on each call because its instances must not be shared across
     * threads; the text uses the JVM default time zone.
     */
    public String date(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }

    public String datetime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }
    public Date now(){
        return new Date();
    }

    public String dateFormat(Date date,String format){
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }


    private JdbcTemplate jdbcTemplate;
    private SqlExecutor sqlExecutor;
    /**
     * 说明： 执行sql语句,按照Map对象返回结果。 不支持变量的传递。
     * @param sql
     * @return 返回结果的列表。
     */
    public Object exceSelectSql(String sql){
        // The executor is fetched from Context only while this instance has none; the same lazy
        // lookup repeats in each SQL helper below.
        if(sqlExecutor==null){
            sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
        }
        return sqlExecutor.selectList(sql,Map.class);
    }
    public Object exceSelectSql(String sql,Object variants){
        if(sqlExecutor==null){
            sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
        }
        return sqlExecutor.selectList(sql,variants);
    }

    /**
     * Groups detail rows under their master rows, in place. Each detail must hold a non-blank
     * String under relateKey, or the method throws. It is appended to the detailAlias list of the
     * first master whose primaryKey value equals that string, and dropped when none matches.
     * Afterwards every master has a detailAlias list. Example: masters [{id:"A"},{id:"B"}] and
     * details [{mid:"A"},{mid:"A"}], with keys id and mid and alias items, leave A with two items
     * and B with an empty list.
     */
    public void masterDetial(List<Map<String,Object>>masters,String primaryKey,List<Map<String,Object>> details, String relateKey, String detailAlias) throws Exception{
        for(Map<String,Object> detailRow:details){
            if(!detailRow.containsKey(relateKey))
                throw new Exception("masterDetial：不存在的外键【"+relateKey+"】，检查details的是否包含有该键值。");
            String fkValue = (String) detailRow.get(relateKey);
            if(StringUtils.isBlank(fkValue)) throw new Exception("masterDetial：关联数据时候，存在外键为空的数据");
            Map<String,Object> master = findMaster( masters,  primaryKey,fkValue);
            if(master!=null){
                if(!master.containsKey(detailAlias)){
                    master.put(detailAlias,new ArrayList<Map<String,Object>>());
                }else{
                    if(!(master.get(detailAlias) instanceof List )  ) throw new Exception("从表数据被包含有非List类型的数据，请修改detailAlias 名");
                }
                ArrayList<Map<String,Object> > childs =(ArrayList<Map<String,Object>> )master.get(detailAlias);
                childs.add(detailRow);
            }
        }
        for(Map<String,Object> row:masters){
            if(!row.containsKey(detailAlias)){
                row.put(detailAlias,new ArrayList<Map<String,Object>>());
            }
        }
    }
    /**
     * Linear scan that returns the first match. The comparison is String.equals, so a master key
     * stored as a number never matches.
     */
    private Map<String,Object>  findMaster(List<Map<String,Object>>masters,String primaryKey,String primaryKeyValue ){
        for(Map<String,Object> r:masters){
            if(primaryKeyValue.equals( r.get(primaryKey))){
                return r;
            }
        }
        return null;
    }


    public byte[] CreateQrCode(String str, int qrCodeSize, String imageFormat) throws WriterException, IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        QrCodeUtil.createQrCode(out, str, qrCodeSize, imageFormat);
        return out.toByteArray();
    }
    private final String DEFAULT_CHARSET= "utf-8";
    /**
     * Five minutes in milliseconds, applied only as the read timeout; no connect timeout is set,
     * so HttpURLConnection's default applies.
     */
    private final int DEFAULT_TIME_OUT= 300000;
    /**
     * Characters not allowed in a URL path are percent-encoded first, so a space becomes %20. The
     * body is copied in 1024-byte chunks. Any IOException, including a malformed URL or an error
     * status that makes getInputStream throw, returns null instead of propagating.
     */
    public byte []  getImageFromUrl(String urlStr) throws WriterException, IOException{
        InputStream is = null;
        ByteArrayOutputStream os = null;
        byte[] buff = new byte[1024];
        int len = 0;
        try{
            URL url = new URL(UriUtils.encodePath(urlStr,DEFAULT_CHARSET));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "plain/text;charset="+DEFAULT_CHARSET);
            conn.setRequestProperty("charset", DEFAULT_CHARSET);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("GET");
            conn.setReadTimeout(DEFAULT_TIME_OUT);
            conn.connect();
            is = conn.getInputStream();
            os = new ByteArrayOutputStream();
            while((len = is.read(buff)) != -1){
                os.write(buff,0,len);
            }
            return  os.toByteArray();
        }catch (IOException e){
            return null;
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){

                }

            }
            if(os != null){
                try{
                    os.close();
                }catch(IOException e){

                }
            }
        }

    }

    //执行select sql语句。只返回一个整数
    public Integer exceTotalSql(String sql){
        if(sqlExecutor==null){
            sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
        }
        return (Integer) sqlExecutor.selectOneResult(sql,Integer.class);
    }

    // 取得一组
    public Object exceSelectIntSql(String sql){
        if(sqlExecutor==null){
            sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
        }
        return sqlExecutor.selectList(sql,Integer.class);
    }

    //得到当前的数据库的类型：oracle,mysql ，返回小写。
    public String  getDbType(){

        // Lowercases whatever the utility service reports, so "MySQL" becomes "mysql"; a blank
        // value is returned as it came, and an SQLException yields null.
        try {
            String dbType = Context.getInstance().utilService.getDBType();
            if(com.ralmedex.z1.core.util.StringUtils.isNotBlank(dbType))
                dbType=dbType.toLowerCase();
            return dbType;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Parameterised form through SqlExecutor; the one-argument overload below sends the text
     * straight to JdbcTemplate.execute with no parameters.
     */
    public void  excelSql(String sql, Object params){
        if(sqlExecutor==null){
            sqlExecutor= Context.getInstance().getBean(SqlExecutor.class);
        }
        sqlExecutor.execSql(sql, params);
    }
    public  void  excelSql(String sql){
        if(jdbcTemplate==null){
            jdbcTemplate= Context.getInstance().getBean(JdbcTemplate.class);
        }
        jdbcTemplate.execute(sql);
    }
    /**
     * batchUpdate sends every statement as one JDBC batch, and the per-statement update counts it
     * returns are discarded.
     */
    public  void  excelSqlBatch(String[] sqlList){
        if(jdbcTemplate==null){
            jdbcTemplate= Context.getInstance().getBean(JdbcTemplate.class);
        }
        jdbcTemplate.batchUpdate(sqlList);
    }
}
