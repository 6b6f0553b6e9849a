<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关于我们</title></head>
<body>
<h1>关于我们</h1>
<p>ralmedex 平台，版本 ${Config.getVersion("CORE")!}</p>
</body>
</html>
