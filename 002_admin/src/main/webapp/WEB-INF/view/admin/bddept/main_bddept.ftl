<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门管理</title></head>
<body>
<h1>部门管理</h1>
<form id="query" onsubmit="load();return false">单位ID <input name="ORGID" value="${oid!}"> <label><input type="checkbox" id="use">只看启用</label> <button>查询</button></form>
<p>点一行选中；“移动到”：先选中要移动的部门，按下按钮，再点目标上级部门。</p>
<table border="1">
<thead><tr><th>编号</th><th>名称</th><th>路径</th><th>启用</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<form id="dept" onsubmit="return false">
<input type="hidden" name="RWID"><input type="hidden" name="SYS_PARENTID"><input type="hidden" name="SYS_PARENTS">
<p>编号 <input name="OBJCODE"> 名称 <input name="OBJNAME"> 启用 <select name="STARTFLAG"><option value="1">是</option><option value="0">否</option></select></p>
<p><button onclick="add(sel)">新增下级</button> <button onclick="add(null)">新增一级部门</button> <button onclick="json('modify','POST',data())">修改</button>
<button onclick="json('remove','DELETE',[sel])">删除</button> <button onclick="moving = sel">移动到</button>
<button onclick="json('drag','POST',{RWID: sel.RWID, ORGID: sel.ORGID, SYS_PARENTID: '', SYS_PARENTS: sel.RWID})">移为一级部门</button></p>
</form>
<form id="user" onsubmit="mine();return false">用户ID <input name="USERID"> <button>用户所在部门</button> <span id="userdepts"></span></form>
<p id="msg"></p>
<script>
var q = new URLSearchParams(location.search), tk = '?tokenId=' + (q.get('tokenId') || ''), f = document.getElementById('dept'), sel = null, moving = null;
function post(url, form) { return fetch(url + tk, {method: 'POST', body: new URLSearchParams(new FormData(document.getElementById(form)))}).then(function (r) { return r.json(); }); }
function json(url, method, body) {
	fetch(url + tk, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '成功' : r.msg; load(); });
}
function load() {
	post(document.getElementById('use').checked ? 'queryuse' : 'query', 'query').then(function (r) {
		var tb = document.getElementById('rows');
		tb.innerHTML = ''; sel = null;
		(r.obj || []).forEach(function (d) {
			var tr = tb.insertRow();
			[d.OBJCODE, d.OBJNAME, d.SYS_PARENTS, d.STARTFLAG == 1 ? '是' : '否'].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
			tr.onclick = function () { click(d); };
		});
	});
}
function click(d) {
	if (moving) {
		var m = moving; moving = null;
		return json('drag', 'POST', {RWID: m.RWID, ORGID: m.ORGID, SYS_PARENTID: d.RWID, SYS_PARENTS: d.SYS_PARENTS + '_' + m.RWID});
	}
	sel = d;
	Array.prototype.forEach.call(f.elements, function (e) { if (e.name) e.value = d[e.name] == null ? '' : d[e.name]; });
}
function data() { var o = {FUNCTIONID_ZLFW: q.get('resid'), ORGID: sel ? sel.ORGID : document.getElementById('query').ORGID.value}; new FormData(f).forEach(function (v, k) { if (v !== '') o[k] = v; }); return o; }
function add(p) {
	var o = data();
	delete o.RWID; o.SYS_PARENTID = p ? p.RWID : ''; o.SYS_PARENTS = p ? p.SYS_PARENTS : '';
	json('add', 'PUT', o);
}
function mine() { post('querydeptuser', 'user').then(function (r) { document.getElementById('userdepts').textContent = (r.obj || []).map(function (d) { return d.OBJNAME; }).join('，'); }); }
load();
</script>
</body>
</html>
