<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>单位管理</title></head>
<body>
<h1>单位管理</h1>
<p>点单位展开下级并选中；“移动到”：先选中要移动的单位，按下按钮，再点目标上级单位。</p>
<ul id="tree"></ul>
<form id="org" onsubmit="return false">
<input type="hidden" name="RWID"><input type="hidden" name="SYS_PARENTID"><input type="hidden" name="SYS_PARENTS">
<p>编号 <input name="OBJCODE"> 名称 <input name="OBJNAME"> 简称 <input name="JIANC"></p>
<p><button onclick="add(sel)">新增下级</button> <button onclick="add(null)">新增根单位</button> <button onclick="json('modify','POST',data())">修改</button>
<button onclick="json('remove','DELETE',{ids:[sel.RWID]})">删除</button> <button onclick="moving = sel">移动到</button></p>
</form>
<form id="search" onsubmit="find();return false">查找单位/部门 <input name="keyvalue"> <button>查找</button></form>
<ul id="found"></ul>
<p id="msg"></p>
<script>
var q = new URLSearchParams(location.search), tk = '?tokenId=' + (q.get('tokenId') || ''), resid = q.get('resid') || '', f = document.getElementById('org'), sel = null, moving = null;
function done(r) { document.getElementById('msg').textContent = r.state == 'OK' ? '成功' : r.msg; if (r.state == 'OK') { sel = null; children(null, document.getElementById('tree')); } }
function json(url, method, body) { fetch(url + tk, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); }).then(done); }
function children(node, ul) {
	fetch('queryorgtree' + tk + '&node=' + (node ? node.RWID : 'root')).then(function (r) { return r.json(); }).then(function (list) {
		ul.innerHTML = '';
		(list.length ? list : []).forEach(function (n) {
			var li = document.createElement('li'), a = document.createElement('a'), sub = document.createElement('ul');
			a.href = '#'; a.textContent = n.OBJCODE + ' ' + n.text;
			a.onclick = function () { click(n, sub); return false; };
			li.appendChild(a); li.appendChild(sub); ul.appendChild(li);
		});
	});
}
function click(n, sub) {
	if (moving) {
		var m = moving; moving = null;
		return json('drag', 'POST', {RWID: m.RWID, SYS_PARENTID: n.RWID, SYS_PARENTS: n.SYS_PARENTS + '_' + m.RWID});
	}
	sel = n;
	Array.prototype.forEach.call(f.elements, function (e) { if (e.name) e.value = n[e.name] == null ? '' : n[e.name]; });
	children(n, sub);
}
function data() { var o = {FUNCTIONID_ZLFW: resid}; new FormData(f).forEach(function (v, k) { if (v !== '') o[k] = v; }); return o; }
function add(p) {
	var o = data();
	delete o.RWID; o.SYS_PARENTID = p ? p.RWID : ''; o.SYS_PARENTS = p ? p.SYS_PARENTS : '';
	json('add', 'PUT', o);
}
function find() {
	var b = new URLSearchParams(new FormData(document.getElementById('search')));
	b.set('resid', resid);
	fetch('queryorgdepttree' + tk, {method: 'POST', body: b}).then(function (r) { return r.json(); }).then(function (r) {
		var ul = document.getElementById('found');
		ul.innerHTML = '';
		(r.obj || []).forEach(function (n) { ul.appendChild(document.createElement('li')).textContent = (n.EXPANDPROPERTY == 'org' ? '单位 ' : '部门 ') + n.OBJNAME; });
	});
}
children(null, document.getElementById('tree'));
</script>
</body>
</html>
