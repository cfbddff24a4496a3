#!/usr/bin/env bash
# Installs MariaDB if missing, starts it on 127.0.0.1 (port DB_PORT, default 3306; data in DB_DATA)
# and loads the admin schema, the sample app and the two sample tenants (databases t1, t2).
set -e
cd "$(dirname "$0")/.."
PORT=${DB_PORT:-3306}
DATA=${DB_DATA:-/tmp/middleware-mariadb}
SOCK=$DATA/mysqld.sock
if ! command -v mariadbd >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1; then
  mkdir -p "$DATA"
  if [ ! -d "$DATA/mysql" ]; then
    mariadb-install-db --user="$(whoami)" --datadir="$DATA" >/dev/null
  fi
  nohup mariadbd --user="$(whoami)" --datadir="$DATA" --socket="$SOCK" --bind-address=127.0.0.1 \
    --port="$PORT" --pid-file="$DATA/mysqld.pid" >"$DATA/mysqld.log" 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin --socket="$SOCK" ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb --socket="$SOCK" < 001_com/src/main/resources/sql/admin-schema.sql
mariadb --socket="$SOCK" middleware_admin < 001_com/src/main/resources/sql/sample-app.sql
mariadb --socket="$SOCK" < 001_com/src/main/resources/sql/sample-tenants.sql
echo "MariaDB is running on 127.0.0.1:$PORT (stop: kill \$(cat $DATA/mysqld.pid))"
