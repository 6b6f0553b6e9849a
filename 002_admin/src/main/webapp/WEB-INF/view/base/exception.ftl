<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>错误</title></head>
<body>
<h1>出错了</h1>
<p id="exceptionInfo">${exceptionInfo!}</p>
</body>
</html>
