<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>消息提醒</title></head>
<body>
<h1>消息提醒</h1>
<p>没有新消息。</p>
</body>
</html>
