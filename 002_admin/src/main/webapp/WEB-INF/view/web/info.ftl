<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人信息</title></head>
<body>
<h1>个人信息</h1>
<p><img id="toux" height="80" alt="头像"></p>
<table border="1" id="info"></table>
<p><a id="edit" href="/core/updateinfo">修改个人信息</a> <a id="pw" href="/password">修改密码</a></p>
<script>
var tk = '?tokenId=' + (new URLSearchParams(location.search).get('tokenId') || '');
document.getElementById('edit').href += tk; document.getElementById('pw').href += tk;
fetch('/admin/coreuser/querycuruserinfo' + tk, {method: 'POST'}).then(function (r) { return r.json(); }).then(function (r) {
	var u = (r.obj && r.obj.userCursor) || {}, t = document.getElementById('info');
	[['账号', u.ZHANGHM], ['姓名', u.OBJNAME], ['性别', u.XINGB == 1 ? '男' : u.XINGB == 2 ? '女' : ''], ['手机号', u.SHOUJH], ['邮箱', u.YOUX],
		['单位', r.obj && r.obj.currentOrgName], ['部门', u.MNGDEPNS], ['角色', u.ROLENS]].forEach(function (p) {
		var tr = t.insertRow(); tr.insertCell().textContent = p[0]; tr.insertCell().textContent = p[1] == null ? '' : p[1];
	});
	if (u.TOUX) document.getElementById('toux').src = '/' + u.TOUX + tk;
});
</script>
</body>
</html>
