#!/usr/bin/env bash
# 建库和用户，再执行 schema.sql 与 seed.sql（可重复执行）。用法：bin/db-init.sh [库名，默认 ralmedex]
set -euo pipefail
DB=${1:-ralmedex}
cd "$(dirname "$0")/.."
SQL=001_ralmedex/src/main/resources/sql
mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'ralmedex'@'localhost' IDENTIFIED BY 'Ralmedex-2026';
CREATE USER IF NOT EXISTS 'ralmedex'@'127.0.0.1' IDENTIFIED BY 'Ralmedex-2026';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO 'ralmedex'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO 'ralmedex'@'127.0.0.1';
SQL
mariadb -uroot "$DB" < "$SQL/schema.sql"
mariadb -uroot "$DB" < "$SQL/seed.sql"
echo "database $DB ready"
