#!/usr/bin/env bash
# Builds the project and runs every test, starting first what the tests need.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B test
