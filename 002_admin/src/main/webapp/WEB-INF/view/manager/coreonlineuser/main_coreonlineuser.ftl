<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线用户</title></head>
<body>
<h1>在线用户</h1>
<form id="query">单位ID：<input name="ORGID"> <button>查询</button></form>
<table border="1">
<thead><tr><th>账号</th><th>姓名</th><th>IP</th><th>登录时间</th><th>会话</th><th></th></tr></thead>
<tbody id="rows"></tbody>
</table>
<script>
var tokenId = new URLSearchParams(location.search).get('tokenId') || '';
function load() {
	fetch('/core/security/queryOnlineUser?tokenId=' + tokenId, {method: 'POST', body: new URLSearchParams(new FormData(document.getElementById('query')))})
		.then(function (r) { return r.json(); }).then(function (r) {
			var rows = document.getElementById('rows');
			rows.innerHTML = '';
			(r.obj || []).forEach(function (u) {
				var tr = rows.insertRow();
				[u.ZHANGHM, u.OBJNAME, u.IP, u.ZUIHDLSJ && new Date(u.ZUIHDLSJ).toLocaleString(), u.SESSIONID].forEach(function (v) { tr.insertCell().textContent = v == null ? '' : v; });
				var b = document.createElement('button');
				b.textContent = '踢出';
				b.onclick = function () {
					fetch('/core/security/kill?tokenId=' + tokenId, {method: 'DELETE', headers: {'Content-Type': 'application/json'},
						body: JSON.stringify([{SESSIONID: u.SESSIONID, TOKENID: u.TOKENID}])}).then(load);
				};
				tr.insertCell().appendChild(b);
			});
		});
}
document.getElementById('query').onsubmit = function (e) { e.preventDefault(); load(); };
load();
</script>
</body>
</html>
