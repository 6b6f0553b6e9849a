<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>计划任务</title></head>
<body>
<h1>计划任务</h1>
<table border="1">
<thead><tr><th>名称</th><th>KEY</th><th>分组</th><th>Cron</th><th>参数</th><th>状态</th><th>下次运行</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<p><button onclick="load(page-1)">上一页</button> <span id="pager"></span> <button onclick="load(page+1)">下一页</button></p>
<form id="plan" onsubmit="return false">
<input type="hidden" name="RWID">
<p>名称 <input name="JOBNAME"> KEY <input name="JOBKEY"> 分组 <input name="JOBGROUP"></p>
<p>Cron <input name="JOBCRON" placeholder="0/30 * * * * ?"> 状态 <select name="STATE"><option value="1">启用</option><option value="0">停用</option></select></p>
<p>参数(JSON) <input name="JOBPARAMS" size="60"></p>
<p>Groovy 脚本<br><textarea name="SCRIPT" rows="8" cols="80"></textarea></p>
<p><button onclick="save('add')">新增</button> <button onclick="save('modify')">修改</button> <button onclick="del()">删除</button>
<button onclick="act('run')">执行</button> <button onclick="act('disable')">停用</button> <button type="reset">清空</button></p>
</form>
<p id="msg"></p>
<script>
var base = '${request.contextPath}/core/plan/', page = 1, limit = 10, f = document.getElementById('plan');
function done(r) { document.getElementById('msg').textContent = r.state == 'OK' ? '成功' : r.msg; if (r.state == 'OK') load(page); }
function call(url, opt) { return fetch(base + url, opt).then(function (r) { return r.json(); }).then(done); }
function load(p) {
	if (p < 1) return;
	fetch(base + 'query?page=' + p + '&limit=' + limit).then(function (r) { return r.json(); }).then(function (r) {
		var tb = document.getElementById('rows'), list = r.obj || [];
		if (p > 1 && !list.length) return;
		page = p; tb.innerHTML = '';
		document.getElementById('pager').textContent = '第 ' + page + ' 页，共 ' + (r.total || 0) + ' 条';
		list.forEach(function (row) {
			var tr = tb.insertRow();
			[row.JOBNAME, row.JOBKEY, row.JOBGROUP, row.JOBCRON, row.JOBPARAMS, row.STATE == 1 ? '启用' : '停用',
				row.NEXTTIME ? new Date(row.NEXTTIME).toLocaleString() : ''].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
			tr.onclick = function () { Array.prototype.forEach.call(f.elements, function (e) { if (e.name) e.value = row[e.name] == null ? '' : row[e.name]; }); };
		});
	});
}
function save(url) {
	var o = {};
	new FormData(f).forEach(function (v, k) { if (v !== '') o[k] = v; });
	call(url, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(o)});
}
function del() { call('delete', {method: 'DELETE', headers: {'Content-Type': 'application/json'}, body: JSON.stringify([{RWID: f.RWID.value}])}); }
function act(url) { call(url + '?id=' + encodeURIComponent(f.RWID.value)); }
load(1);
</script>
</body>
</html>
