<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>未审核的用户</title></head>
<body>
<h1>未审核的用户</h1>
<table border="1">
<thead><tr><th></th><th>账号</th><th>姓名</th><th>单位ID</th><th>部门</th><th>角色</th><th>手机号</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<p>意见 <input id="comment"> <button onclick="audit(3)">同意</button> <button onclick="audit(2)">驳回</button></p>
<p id="msg"></p>
<script>
var tk = '?tokenId=' + (new URLSearchParams(location.search).get('tokenId') || ''), list = [];
function load() {
	fetch('queryunaudit' + tk, {method: 'POST'}).then(function (r) { return r.json(); }).then(function (r) {
		var tb = document.getElementById('rows');
		tb.innerHTML = ''; list = r.obj || [];
		list.forEach(function (u, i) {
			var tr = tb.insertRow();
			tr.insertCell().innerHTML = '<input type="checkbox" value="' + i + '">';
			[u.ZHANGHM, u.OBJNAME, u.ORGID, u.MNGDEPNS, u.ROLENS, u.SHOUJH].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
		});
	});
}
function audit(confirm) {
	var sel = Array.prototype.map.call(document.querySelectorAll('#rows input:checked'), function (c) { return list[c.value]; });
	if (!sel.length) return;
	fetch('audituser' + tk, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify({confirm: '' + confirm, comment: document.getElementById('comment').value,
		processids: sel.map(function (u) { return u.SYS_PID; }).join(','), rwids: sel.map(function (u) { return u.RWID; }).join(',')})})
		.then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '成功' : r.msg; load(); });
}
load();
</script>
</body>
</html>
