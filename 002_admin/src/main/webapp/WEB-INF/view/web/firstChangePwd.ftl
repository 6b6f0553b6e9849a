<#-- 第一次登录：同修改密码 -->
<#include "password.ftl">
