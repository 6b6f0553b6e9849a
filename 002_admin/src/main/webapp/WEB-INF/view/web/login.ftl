<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title><script src="/static/md5.js"></script></head>
<body>
<h1>登录</h1>
<form id="login">
<p>单位编号：<input name="orgCode" value="${orgcode!}"></p>
<p>账号：<input name="ZHANGHM"></p>
<p>密码：<input name="PSW" type="password"></p>
<p>验证码：<input name="validCode"> <img id="vcode" src="/core/vcode?vcodekey=${vcodekey}" onclick="this.src='/core/vcode?vcodekey=${vcodekey}&t='+Date.now()"></p>
<input type="hidden" name="vcodekey" value="${vcodekey}">
<button>登录</button> <span id="msg"></span>
</form>
<script>
document.getElementById('login').onsubmit = function (e) {
	e.preventDefault();
	var f = new FormData(this);
	f.set('PSW', md5(f.get('PSW')));
	f.set('loginUrl', location.pathname);
	fetch('/core/security/login', {method: 'POST', body: new URLSearchParams(f)}).then(function (r) { return r.json(); }).then(function (r) {
		if (r.state != 'OK') {
			document.getElementById('msg').textContent = r.msg;
			document.getElementById('vcode').onclick();
			return;
		}
		var q = new URLSearchParams({orgid: r.obj.currentOrgId, tokenId: r.obj.tokenId});
		fetch('/core/queryindex', {method: 'POST', body: q}).then(function (r) { return r.json(); }).then(function (r) { location.href = r.obj; });
	});
};
</script>
</body>
</html>
