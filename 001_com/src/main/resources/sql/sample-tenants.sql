-- Two sample tenants of the multi-tenant mode, t1 and t2, each in its own database with the
-- tenant tables of the admin database and the app "shop" (same id, other answers). Safe to load again.
REPLACE INTO middleware_admin.tenant (tenant_identifier, schema_name) VALUES ('t1', 't1'), ('t2', 't2');

CREATE DATABASE IF NOT EXISTS t1;
GRANT ALL ON t1.* TO 'middleware'@'127.0.0.1';
GRANT ALL ON t1.* TO 'middleware'@'localhost';
CREATE TABLE IF NOT EXISTS t1.environment_details LIKE middleware_admin.environment_details;
CREATE TABLE IF NOT EXISTS t1.application LIKE middleware_admin.application;
CREATE TABLE IF NOT EXISTS t1.config_param LIKE middleware_admin.config_param;
CREATE TABLE IF NOT EXISTS t1.asset LIKE middleware_admin.asset;
CREATE TABLE IF NOT EXISTS t1.server_certificate LIKE middleware_admin.server_certificate;
REPLACE INTO t1.environment_details (prop_key, prop_value) VALUES ('ENVIRONMENT_ID', 'env-t1');
REPLACE INTO t1.application (app_id, version, definition) VALUES ('shop', '1.0', '{"services": [
  {"id": "hello", "serviceType": "javascript", "serviceConfig": {"params": [
    {"name": "javascript", "value": "result = {\\"shop\\": \\"one\\", \\"greeting\\": \\"hello \\" + name};"}]}}]}');
REPLACE INTO t1.config_param (name, value, kind) VALUES ('shop', 'one', 'client');

CREATE DATABASE IF NOT EXISTS t2;
GRANT ALL ON t2.* TO 'middleware'@'127.0.0.1';
GRANT ALL ON t2.* TO 'middleware'@'localhost';
CREATE TABLE IF NOT EXISTS t2.environment_details LIKE middleware_admin.environment_details;
CREATE TABLE IF NOT EXISTS t2.application LIKE middleware_admin.application;
CREATE TABLE IF NOT EXISTS t2.config_param LIKE middleware_admin.config_param;
CREATE TABLE IF NOT EXISTS t2.asset LIKE middleware_admin.asset;
CREATE TABLE IF NOT EXISTS t2.server_certificate LIKE middleware_admin.server_certificate;
REPLACE INTO t2.environment_details (prop_key, prop_value) VALUES ('ENVIRONMENT_ID', 'env-t2');
REPLACE INTO t2.application (app_id, version, definition) VALUES ('shop', '1.0', '{"services": [
  {"id": "hello", "serviceType": "javascript", "serviceConfig": {"params": [
    {"name": "javascript", "value": "result = {\\"shop\\": \\"two\\", \\"greeting\\": \\"hi \\" + name};"}]}}]}');
REPLACE INTO t2.config_param (name, value, kind) VALUES ('shop', 'two', 'client');
