<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改个人信息</title></head>
<body>
<h1>修改个人信息</h1>
<form id="u" onsubmit="return false">
<p>姓名 <input name="OBJNAME"> 性别 <select name="XINGB"><option value="1">男</option><option value="2">女</option></select></p>
<p>手机号 <input name="SHOUJH"> 邮箱 <input name="YOUX"></p>
<p>头像 <input name="TOUX" size="40"> <input type="file" id="file"> <button onclick="upload()">上传</button></p>
<p><button onclick="save()">保存</button> <span id="msg"></span></p>
</form>
<script>
var tk = '?tokenId=' + (new URLSearchParams(location.search).get('tokenId') || ''), f = document.getElementById('u'), user = {};
function msg(r) { document.getElementById('msg').textContent = r.state == 'OK' ? '已保存' : r.msg; }
fetch('/admin/coreuser/querycuruserinfo' + tk, {method: 'POST'}).then(function (r) { return r.json(); }).then(function (r) {
	user = (r.obj && r.obj.userCursor) || {};
	Array.prototype.forEach.call(f.elements, function (e) { if (e.name) e.value = user[e.name] == null ? '' : user[e.name]; });
});
function upload() {
	var b = new FormData();
	b.append('file', document.getElementById('file').files[0]);
	fetch('/admin/coreuser/upload' + tk, {method: 'POST', body: b}).then(function (r) { return r.json(); }).then(function (r) { if (r.state == 'OK') f.TOUX.value = r.obj[0].newFileName; else msg(r); });
}
function save() {
	var o = {RWID: user.RWID, ORGID: user.ORGID, ZHANGHM: user.ZHANGHM, MNGDEPIDS: user.MNGDEPIDS, ROLEIDS: user.ROLEIDS};
	new FormData(f).forEach(function (v, k) { o[k] = v; });
	fetch('/admin/coreuser/modifycheckbyflag' + tk + '&flag=1', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(o)}).then(function (r) { return r.json(); }).then(msg);
}
</script>
</body>
</html>
