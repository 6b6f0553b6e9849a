#!/usr/bin/env bash
# 构建并运行全部测试（测试库 ralmedex_test）
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh
bin/db-init.sh ralmedex_test
exec mvn -B install -Djava.awt.headless=true
