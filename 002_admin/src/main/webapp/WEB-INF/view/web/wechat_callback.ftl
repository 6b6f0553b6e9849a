<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>微信扫码登录</title></head>
<body>
<h1>微信扫码登录</h1>
<#if (callback.methodName!) == "bind">
<p><a href="/web/ssologin/wechat/bind?state=${callback.state!}&openid=${callback.openid}&orgcode=${callback.orgcode}">绑定本系统账号</a></p>
<#elseif (callback.methodName!) == "login">
<p id="msg">正在登录……</p>
<script>
fetch('/web/ssologin/wechat/dologin', {method: 'POST', headers: {'Content-Type': 'application/json'},
	body: JSON.stringify({orgcode: '${callback.orgcode}', loginUrl: '${callback.loginUrl!}', orgid: '${callback.orgid}', RWID: '${callback.RWID}'})
}).then(function (r) { return r.json(); }).then(function (r) {
	if (r.state != 'OK') { document.getElementById('msg').textContent = r.msg; return; }
	fetch('/core/queryindex', {method: 'POST', body: new URLSearchParams({orgid: r.obj.currentOrgId, tokenId: r.obj.tokenId})})
		.then(function (r) { return r.json(); }).then(function (r) { location.href = r.obj; });
});
</script>
<#else>
<p>${callback.msg!}</p>
</#if>
</body>
</html>
