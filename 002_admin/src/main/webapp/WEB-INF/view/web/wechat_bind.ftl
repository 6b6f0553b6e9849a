<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>绑定账号</title></head>
<body>
<h1>微信用户 <span id="nickname"></span> 绑定本系统账号</h1>
<form id="bind">
<p>手机号：<input name="phone"></p>
<p>验证码：<input name="vcode"> <img id="vcode" src="/core/vcode?vcodekey=${vcodekey}" onclick="this.src='/core/vcode?vcodekey=${vcodekey}&t='+Date.now()"></p>
<p>短信验证码：<input name="smscode"> <button type="button" id="send">发送短信验证码</button></p>
<button>绑定并登录</button> <span id="msg"></span>
</form>
<script>
var bind = {state: '${bind.state!}', openid: '${bind.openid!}', orgcode: '${bind.orgcode!}', orgid: '${bind.orgid!}'}, f = document.getElementById('bind'), RWID;
function json(r) { return r.json(); }
function show(r) { document.getElementById('msg').textContent = r.msg || ''; return r.state == 'OK'; }
function post(url, body) { return fetch(url, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(json); }
fetch('/web/ssologin/wechat/userinfo?' + new URLSearchParams({state: bind.state, openid: bind.openid})).then(json).then(function (r) {
	if (r.state == 'OK') { RWID = r.obj.RWID; document.getElementById('nickname').textContent = r.obj.nickname; } else show(r);
});
document.getElementById('send').onclick = function () {
	fetch('/core/sms/send/bind/smscode?' + new URLSearchParams({phone: f.phone.value, vcodekey: '${vcodekey}', vcode: f.vcode.value, orgid: bind.orgid})).then(json).then(show);
};
f.onsubmit = function (e) {
	e.preventDefault();
	post('/web/ssologin/wechat/dobind', {RWID: RWID, phone: f.phone.value, smscode: f.smscode.value, vcodekey: '${vcodekey}', vcode: f.vcode.value, orgid: bind.orgid, openid: bind.openid}).then(function (r) {
		if (!show(r)) { document.getElementById('vcode').onclick(); return; }
		post('/web/ssologin/wechat/dologin', {orgcode: bind.orgcode, loginUrl: r.obj.loginUrl, orgid: bind.orgid, RWID: r.obj.RWID}).then(function (r) {
			if (show(r)) fetch('/core/queryindex', {method: 'POST', body: new URLSearchParams({orgid: r.obj.currentOrgId, tokenId: r.obj.tokenId})}).then(json).then(function (r) { location.href = r.obj; });
		});
	});
};
</script>
</body>
</html>
