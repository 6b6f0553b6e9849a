<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程监控</title></head>
<body>
<h1>流程监控</h1>
<p>单位 <input id="org" size="34"> 关键字 <input id="key"> <button onclick="load()">查询</button></p>
<table border="1"><thead id="head"></thead><tbody id="tasks"></tbody></table>
<p>勾选的任务：
 <button onclick="text('model/finishtask', 'ID_')">强制完成</button>
 <button onclick="text('model/revoketask', 'PROC_INST_ID_')">退回发起人</button>
 <button onclick="text('model/findliuc', 'PROC_INST_ID_')">流程日志</button>
 <button onclick="text('model/getformdata', 'PROC_INST_ID_')">表单数据</button>
 <button onclick="image()">流程图</button></p>
<p>删除实例，删除后执行的 Groovy 脚本 <input id="groovy"> <button onclick="send('DELETE', 'model/deletetask', {id: ids('PROC_INST_ID_').join(','), groovy: f('groovy')})">删除</button></p>
<p>代理给用户（逗号分隔）<input id="userids"> <button onclick="send('POST', 'model/agenttask', {taskid: ids('ID_')[0], userids: f('userids').split(',')})">代理</button></p>
<pre id="msg"></pre>
<img id="img">
<script>
var base = '/core/workflow/', rows = [];
function f(id) { return document.getElementById(id).value; }
function ids(col) { return Array.from(document.querySelectorAll('.sel:checked')).map(function (c) { return rows[c.value][col]; }); }
function show(r) { document.getElementById('msg').textContent = JSON.stringify(r, null, 1); }
function send(method, url, body) {
  fetch(base + url, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); }).then(show);
}
function text(url, col) {
  fetch(base + url, {method: 'POST', headers: {'Content-Type': 'text/plain'}, body: ids(col).join(',')}).then(function (r) { return r.json(); }).then(show);
}
function image() { document.getElementById('img').src = base + 'processimage/' + ids('PROC_INST_ID_')[0]; }
function load() {
  fetch(base + 'model/querytask', {method: 'POST', body: new URLSearchParams({ORGID: f('org'), KEYVALUE: f('key')})}).then(function (r) { return r.json(); }).then(function (r) {
    rows = r.obj || []; var cols = rows.length ? Object.keys(rows[0]) : [];
    document.getElementById('head').innerHTML = '<tr><th></th>' + cols.map(function (c) { return '<th>' + c + '</th>'; }).join('') + '</tr>';
    document.getElementById('tasks').innerHTML = rows.map(function (t, i) {
      return '<tr><td><input type="checkbox" class="sel" value="' + i + '"></td>' + cols.map(function (c) { return '<td>' + (t[c] == null ? '' : t[c]) + '</td>'; }).join('') + '</tr>';
    }).join('');
  });
}
</script>
</body>
</html>
