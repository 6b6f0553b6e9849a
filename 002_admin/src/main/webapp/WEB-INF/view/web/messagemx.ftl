<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>消息明细</title></head>
<body>
<h1>消息明细</h1>
<p>没有内容。</p>
</body>
</html>
