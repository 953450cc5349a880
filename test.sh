#!/usr/bin/env bash
# Builds dam2 and runs all its tests on this machine (as root): installs what the
# tests need from Debian's packages if it is missing (MariaDB, WordNet's data, Xvfb),
# starts MariaDB, makes the databases and the user that assam.ini names, loads the
# schema, then runs Maven under Xvfb.
set -eu
cd "$(dirname "$0")"

missing=""
command -v mariadbd >/dev/null || missing="$missing mariadb-server"
[ -f /usr/share/wordnet/index.noun ] || missing="$missing wordnet-base"
command -v xvfb-run >/dev/null || missing="$missing xvfb xauth"
if [ -n "$missing" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi

mariadb -e "select 1" >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS assam;
CREATE DATABASE IF NOT EXISTS jena;
CREATE USER IF NOT EXISTS 'assam'@'localhost' IDENTIFIED BY 'assam';
GRANT ALL ON assam.* TO 'assam'@'localhost';
GRANT ALL ON jena.* TO 'assam'@'localhost';
SQL
mariadb assam < src/main/sql/schema.sql

xvfb-run -a mvn -B package
