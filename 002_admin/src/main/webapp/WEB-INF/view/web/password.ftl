<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改密码</title><script src="/static/md5.js"></script></head>
<body>
<h1>修改密码</h1>
<form id="pw">新密码 <input name="PSW" type="password"> 确认新密码 <input name="repass" type="password"> <button>修改</button> <span id="msg"></span></form>
<script>
var tk = '?tokenId=' + (new URLSearchParams(location.search).get('tokenId') || ''), f = document.getElementById('pw');
f.onsubmit = function (e) {
	e.preventDefault();
	if (f.PSW.value != f.repass.value) { document.getElementById('msg').textContent = '两次密码输入不一致！'; return; }
	fetch('/admin/coreuser/modifypassword' + tk, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify({RWID: '${uid!}', PSW: md5(f.PSW.value)})})
		.then(function (r) { return r.json(); }).then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '已修改' : r.msg; });
};
</script>
</body>
</html>
