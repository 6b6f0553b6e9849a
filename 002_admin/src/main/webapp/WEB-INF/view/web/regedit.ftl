<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>注册</title><script src="/static/md5.js"></script></head>
<body>
<h1>注册</h1>
<form id="reg">
<input type="hidden" name="ORGID" value="${orgid!}"><input type="hidden" name="vcodekey" value="${vcodekey}">
<input type="hidden" name="ISUSED" value="1"><input type="hidden" name="ISPASSED" value="0"><input type="hidden" name="SYS_PID" value="YONGHSH">
<p>账号 <input name="ZHANGHM"> 姓名 <input name="OBJNAME"> 密码 <input name="PSW" type="password" placeholder="空则为初始密码"></p>
<p>手机号 <input name="SHOUJH"> 邮箱 <input name="YOUX"></p>
<p>部门ID <input name="MNGDEPIDS"> 角色ID <input name="ROLEIDS"></p>
<p>验证码 <input name="validCode"> <img src="/core/vcode?vcodekey=${vcodekey}" onclick="this.src='/core/vcode?vcodekey=${vcodekey}&t='+Date.now()"></p>
<p>短信验证码 <input name="smscode"> <button type="button" onclick="sms()">发送</button></p>
<button>注册</button> <span id="msg"></span>
</form>
<script>
var f = document.getElementById('reg');
function show(r) { document.getElementById('msg').textContent = r.state == 'OK' ? '已提交，请等待审核' : r.msg; }
function sms() {
	var q = new URLSearchParams({phone: f.SHOUJH.value, vcodekey: f.vcodekey.value, vcode: f.validCode.value, orgid: f.ORGID.value});
	fetch('/core/sms/send/regedit/smscode?' + q).then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.msg || ''; });
}
f.onsubmit = function (e) {
	e.preventDefault();
	var o = {};
	new FormData(f).forEach(function (v, k) { if (v !== '') o[k] = k == 'PSW' ? md5(v) : v; });
	fetch('/core/security/regedit', {method: 'PUT', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(o)}).then(function (r) { return r.json(); }).then(show);
};
</script>
</body>
</html>
