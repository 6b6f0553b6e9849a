<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
<h1>首页</h1>
<ul id="menu"></ul>
<p><a id="logout" href="/logout">退出</a></p>
<script>
var tokenId = new URLSearchParams(location.search).get('tokenId') || '';
document.getElementById('logout').href = '/logout?tokenId=' + tokenId;
function show(items, ul) {
	items.forEach(function (m) {
		var li = document.createElement('li'), a = document.createElement(m.href ? 'a' : 'span');
		a.textContent = m.title;
		if (m.href) a.href = m.href + '?tokenId=' + tokenId + '&resid=' + m.resid;
		li.appendChild(a);
		if (m.children.length) { var sub = document.createElement('ul'); show(m.children, sub); li.appendChild(sub); }
		ul.appendChild(li);
	});
}
fetch('/core/security/querymenuauth?tokenId=' + tokenId, {method: 'POST'}).then(function (r) { return r.json(); })
	.then(function (r) { show(r.obj || [], document.getElementById('menu')); });
</script>
</body>
</html>
