<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>授权</title></head>
<body>
<h1>系统授权</h1>
<p>机器码：<code id="machineCode">${machineCode!}</code></p>
<p>授权结果：<span id="msg">${msg!}</span></p>
<#if orgcode?has_content><p><a href="/${orgcode}">返回登录</a></p></#if>
</body>
</html>
