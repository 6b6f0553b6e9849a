<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>忘记密码</title><script src="/static/md5.js"></script></head>
<body>
<h1>忘记密码</h1>
<form id="forget">
<input type="hidden" name="orgid" value="${orgid!}"><input type="hidden" name="vcodekey" value="${vcodekey}">
<p>手机号 <input name="cellphone"></p>
<p>新密码 <input name="PSW" type="password"> 确认新密码 <input name="repass" type="password"></p>
<p>验证码 <input name="vercode"> <img src="/core/vcode?vcodekey=${vcodekey}" onclick="this.src='/core/vcode?vcodekey=${vcodekey}&t='+Date.now()"></p>
<p>短信验证码 <input name="phonecode"> <button type="button" onclick="sms()">发送</button></p>
<button>重置密码</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('forget');
function sms() {
	var q = new URLSearchParams({phone: f.cellphone.value, vcodekey: f.vcodekey.value, vcode: f.vercode.value, orgid: f.orgid.value});
	fetch('/core/sms/send/forgetpwd/smscode?' + q).then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.msg || ''; });
}
f.onsubmit = function (e) {
	e.preventDefault();
	var o = {};
	new FormData(f).forEach(function (v, k) { o[k] = (k == 'PSW' || k == 'repass') && v ? md5(v) : v; });
	fetch('/admin/coreuser/forgetpsw', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(o)}).then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '密码已重置' : r.msg; });
};
</script>
</body>
</html>
