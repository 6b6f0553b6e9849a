<#-- 同系统异常页 -->
<#include "/core/exception/exception.ftl">
