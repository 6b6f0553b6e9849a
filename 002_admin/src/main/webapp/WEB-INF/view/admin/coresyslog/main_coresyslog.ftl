<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统日志</title></head>
<body>
<h1>系统日志</h1>
<form id="query" onsubmit="load(1);return false">用户ID <input name="USERID"> 单位ID <input name="ORGID"> <button>查询</button></form>
<table border="1">
<thead><tr><th>时间</th><th>模块</th><th>描述</th><th>备注</th><th>IP</th><th>用户ID</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<p><button onclick="load(page-1)">上一页</button> <span id="pager"></span> <button onclick="load(page+1)">下一页</button></p>
<script>
var tk = '?tokenId=' + (new URLSearchParams(location.search).get('tokenId') || ''), page = 1;
function load(p) {
	if (p < 1) return;
	var b = new URLSearchParams(new FormData(document.getElementById('query')));
	b.set('page', p); b.set('limit', 20);
	fetch('query' + tk, {method: 'POST', body: b}).then(function (r) { return r.json(); }).then(function (r) {
		var tb = document.getElementById('rows'), list = r.obj || [];
		if (p > 1 && !list.length) return;
		page = p; tb.innerHTML = '';
		document.getElementById('pager').textContent = '第 ' + page + ' 页，共 ' + (r.total || 0) + ' 条';
		list.forEach(function (l) {
			var tr = tb.insertRow();
			[new Date(l.SYS_CREATETIME).toLocaleString(), l.SUOSMKID, l.MIAOS, l.BEIZ, l.CAOZIP, l.USERID].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
		});
	});
}
load(1);
</script>
</body>
</html>
