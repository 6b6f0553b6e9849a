<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户管理</title></head>
<body>
<h1>用户管理</h1>
<p><a id="unaudit" href="unaudit">未审核的用户</a></p>
<form id="query" onsubmit="load(1);return false">单位ID <input name="ORGID"> 账号 <input name="ZHANGHM"> <button>查询</button></form>
<table border="1">
<thead><tr><th>账号</th><th>姓名</th><th>单位ID</th><th>部门</th><th>角色</th><th>手机号</th><th>在用</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<p><button onclick="load(page-1)">上一页</button> <span id="pager"></span> <button onclick="load(page+1)">下一页</button></p>
<form id="user" onsubmit="return false">
<input type="hidden" name="RWID">
<p>单位ID <input name="ORGID"> 账号 <input name="ZHANGHM"> 姓名 <input name="OBJNAME"> 手机号 <input name="SHOUJH"> 邮箱 <input name="YOUX"></p>
<p>部门ID(逗号分隔) <input name="MNGDEPIDS" size="40"> 角色ID(逗号分隔) <input name="ROLEIDS" size="40"> 在用 <select name="ISUSED"><option value="1">是</option><option value="0">否</option></select></p>
<p>头像 <input name="TOUX" size="40"> <input type="file" id="file"> <button onclick="upload()">上传头像</button></p>
<p><button onclick="save('add','PUT')">新增</button> <button onclick="save('modify','POST')">修改</button> <button onclick="del()">删除</button>
<button onclick="json('resetPw','POST',[{RWID: f.RWID.value, ORGID: f.ORGID.value}])">重置密码</button> <button type="reset">清空</button></p>
<p>新部门ID <input id="newdept"> 新部门名称 <input id="newdeptname"> <button onclick="json('modifydept','POST',{USERID: f.RWID.value, DEPTID: '', NEWDEPTID: newdept.value, NEWDEPTNAME: newdeptname.value, OLDDEPTID: row.MNGDEPIDS || '', OLDDEPTNAME: row.MNGDEPNS || ''})">调整部门</button></p>
</form>
<p id="msg"></p>
<script>
var q = new URLSearchParams(location.search), tk = '?tokenId=' + (q.get('tokenId') || ''), page = 1, limit = 10, row = {}, f = document.getElementById('user');
document.getElementById('unaudit').href += tk;
function done(r) { document.getElementById('msg').textContent = r.state == 'OK' ? '成功' : r.msg; if (r.state == 'OK') load(page); return r; }
function json(url, method, body) { return fetch(url + tk, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); }).then(done); }
function load(p) {
	if (p < 1) return;
	var b = new URLSearchParams(new FormData(document.getElementById('query')));
	b.set('page', p); b.set('limit', limit);
	fetch('query' + tk, {method: 'POST', body: b}).then(function (r) { return r.json(); }).then(function (r) {
		var tb = document.getElementById('rows'), list = r.obj || [];
		if (p > 1 && !list.length) return;
		page = p; tb.innerHTML = '';
		document.getElementById('pager').textContent = '第 ' + page + ' 页，共 ' + (r.total || 0) + ' 条';
		list.forEach(function (u) {
			var tr = tb.insertRow();
			[u.ZHANGHM, u.OBJNAME, u.ORGID, u.MNGDEPNS, u.ROLENS, u.SHOUJH, u.ISUSED == 1 ? '是' : '否'].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
			tr.onclick = function () { row = u; Array.prototype.forEach.call(f.elements, function (e) { if (e.name) e.value = u[e.name] == null ? '' : u[e.name]; }); };
		});
	});
}
function save(url, method) {
	var o = {FUNCTIONID_ZLFW: q.get('resid')};
	new FormData(f).forEach(function (v, k) { if (v !== '') o[k] = v; });
	json(url, method, o);
}
function del() { json('remove', 'DELETE', {ids: [f.RWID.value], orgid: f.ORGID.value}); }
function upload() {
	var b = new FormData();
	b.append('file', document.getElementById('file').files[0]);
	fetch('upload' + tk, {method: 'POST', body: b}).then(function (r) { return r.json(); }).then(function (r) { if (r.state == 'OK') f.TOUX.value = r.obj[0].newFileName; else done(r); });
}
load(1);
</script>
</body>
</html>
