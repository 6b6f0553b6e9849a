<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程模型</title></head>
<body>
<h1>流程模型</h1>
<p>单位 <input id="org" size="34" value="9C876276D8884BFF94DF343E2A4EED7D"> 页 <input id="page" size="3" value="1"> <button onclick="load()">查询</button></p>
<ul id="orgs"></ul>
<table border="1"><thead><tr><th></th><th>名称</th><th>key</th><th>功能ID</th><th>发布ID</th><th>导出</th></tr></thead><tbody id="models"></tbody></table>
<p>共 <span id="total">0</span> 条
 <button onclick="send('DELETE', 'model/remove', {ids: checked()})">删除</button>
 <button onclick="send('POST', 'model/deploy', {ids: checked()})">发布</button>
 复制到单位（逗号分隔）<input id="descids"> <button onclick="send('POST', 'model/copyto', {srcids: checked(), descids: f('descids').split(',')})">复制</button></p>
<h2>新增</h2>
<p>名称 <input id="name"> key <input id="key"> 功能ID <input id="functionId"> 说明 <input id="metaInfo">
 <button onclick="send('PUT', 'model/add', {name: f('name'), key: f('key'), category: f('org'), functionId: f('functionId'), metaInfo: f('metaInfo')})">新增</button></p>
<h2>修改（勾选一个）</h2>
<p>名称 <input id="mname"> 功能ID <input id="mfunctionId"> 说明 <input id="mdesc"> <button onclick="modify()">修改</button></p>
<h2>导入 BPMN XML（勾选一个）</h2>
<p><input type="file" id="file"> <button onclick="importXml()">导入</button></p>
<p id="msg"></p>
<h2>发布记录</h2>
<table border="1"><thead><tr><th>ID</th><th>名称</th><th>时间</th></tr></thead><tbody id="deps"></tbody></table>
<script>
var base = '/core/workflow/', rows = [];
function f(id) { return document.getElementById(id).value; }
function show(r) { document.getElementById('msg').textContent = r.state + ' ' + (r.msg || ''); if (r.state == 'OK') load(); }
function checked() { return Array.from(document.querySelectorAll('.sel:checked')).map(function (c) { return c.value; }); }
function send(method, url, body) {
  fetch(base + url, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); }).then(show);
}
function modify() {
  var r = rows.find(function (m) { return m.id == checked()[0]; }), meta = JSON.parse(r.metaInfo || '{}');
  meta.name = r.name = f('mname'); meta.description = f('mdesc'); r.metaInfo = JSON.stringify(meta); r.functionId = f('mfunctionId');
  send('POST', 'model/modify', r);
}
function importXml() {
  var fd = new FormData(); fd.append('file', document.getElementById('file').files[0]);
  fetch(base + 'model/import?modelId=' + checked()[0], {method: 'POST', body: fd}).then(function (r) { return r.json(); }).then(show);
}
function load() {
  fetch(base + 'model/query', {method: 'POST', body: new URLSearchParams({ORGID: f('org'), limit: '20', page: f('page')})}).then(function (r) { return r.json(); }).then(function (r) {
    rows = r.obj || []; document.getElementById('total').textContent = r.total;
    document.getElementById('models').innerHTML = rows.map(function (m) {
      return '<tr><td><input type="checkbox" class="sel" value="' + m.id + '"></td><td>' + m.name + '</td><td>' + m.key + '</td><td>' + (m.functionId || '') + '</td><td>'
        + (m.deploymentId || '') + '</td><td><a href="' + base + 'model/export?modelId=' + m.id + '">XML</a></td></tr>';
    }).join('');
  });
  fetch(base + 'depolyment').then(function (r) { return r.json(); }).then(function (r) {
    document.getElementById('deps').innerHTML = (r.obj || []).map(function (d) { return '<tr><td>' + d.id + '</td><td>' + d.name + '</td><td>' + new Date(d.deploymentTime).toLocaleString() + '</td></tr>'; }).join('');
  });
}
function orgs(node, ul) {
  fetch(base + 'orgtree?node=' + node).then(function (r) { return r.json(); }).then(function (r) {
    (r.obj || []).forEach(function (o) {
      var li = document.createElement('li'), sub = document.createElement('ul');
      li.innerHTML = '<a href="#">' + o.OBJNAME + '</a>'; li.appendChild(sub); ul.appendChild(li);
      li.firstChild.onclick = function () { document.getElementById('org').value = o.RWID; load(); if (o.SYS_ISLEAF != 1 && !sub.firstChild) orgs(o.RWID, sub); return false; };
    });
  });
}
orgs('root', document.getElementById('orgs')); load();
</script>
</body>
</html>
