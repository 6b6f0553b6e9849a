#!/usr/bin/env bash
# 构建并启动 ralmedex：http://localhost:8080/
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh
bin/db-init.sh ralmedex
mvn -q -B install -DskipTests
exec mvn -B -pl 002_admin jetty:run-exploded -DskipTests -Djava.awt.headless=true
