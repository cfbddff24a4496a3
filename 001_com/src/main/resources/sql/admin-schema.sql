-- Admin database of the middleware (MariaDB). Safe to load again.
CREATE DATABASE IF NOT EXISTS middleware_admin;
CREATE USER IF NOT EXISTS 'middleware'@'127.0.0.1' IDENTIFIED BY 'middleware';
CREATE USER IF NOT EXISTS 'middleware'@'localhost' IDENTIFIED BY 'middleware';
GRANT ALL ON middleware_admin.* TO 'middleware'@'127.0.0.1';
GRANT ALL ON middleware_admin.* TO 'middleware'@'localhost';
USE middleware_admin;

-- Server settings read into the configuration (prop_key = setting name).
CREATE TABLE IF NOT EXISTS server_config (
  prop_key VARCHAR(255) PRIMARY KEY,
  prop_value TEXT
);

-- The environment's details (ENVIRONMENT_ID, ENVIRONMENT_REGISTERED, ...).
CREATE TABLE IF NOT EXISTS environment_details (
  prop_key VARCHAR(255) PRIMARY KEY,
  prop_value TEXT
);

-- Published apps; definition is JSON: {"services": [...], "config": [...]}.
CREATE TABLE IF NOT EXISTS application (
  app_id VARCHAR(100) NOT NULL,
  version VARCHAR(20) NOT NULL,
  definition MEDIUMTEXT NOT NULL,
  updated_date TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  PRIMARY KEY (app_id, version)
);

-- Configurable properties of the tenant (kind: server or client).
CREATE TABLE IF NOT EXISTS config_param (
  name VARCHAR(255) NOT NULL,
  value TEXT,
  kind VARCHAR(10) NOT NULL,
  PRIMARY KEY (name, kind)
);

-- Jars the middleware class loader loads.
CREATE TABLE IF NOT EXISTS jar_module (
  jar_name VARCHAR(255) PRIMARY KEY,
  content LONGBLOB NOT NULL
);

-- Notifications the timer applies (action: a TimerActions name; details: JSON).
CREATE TABLE IF NOT EXISTS timer_notification (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  tenant_id VARCHAR(100) NOT NULL,
  action VARCHAR(50) NOT NULL,
  details TEXT,
  updated_date TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS node_info (
  node_id VARCHAR(100) PRIMARY KEY,
  node_status VARCHAR(20) NOT NULL,
  publish_timer_disabled BOOLEAN NOT NULL DEFAULT FALSE,
  health_acknowledge BIGINT
);

CREATE TABLE IF NOT EXISTS notification_process_status (
  node_id VARCHAR(100) NOT NULL,
  notification_id BIGINT NOT NULL,
  action VARCHAR(50),
  status VARCHAR(20),
  error_message TEXT,
  PRIMARY KEY (node_id, notification_id)
);

-- App assets the timer loads on ASSET_UPDATE: asset_name is <app_id>_<version>_<file>, whose
-- extension tells the type (.js script, .dsl scraper DSL, .properties SAP JCo settings).
CREATE TABLE IF NOT EXISTS asset (
  asset_name VARCHAR(255) PRIMARY KEY,
  app_id VARCHAR(100) NOT NULL,
  version VARCHAR(20) NOT NULL,
  content LONGBLOB NOT NULL
);

-- Server certificates (PEM) the connectors trust besides the JVM's own.
CREATE TABLE IF NOT EXISTS server_certificate (
  cert_name VARCHAR(255) PRIMARY KEY,
  certificate TEXT NOT NULL
);

-- The user that creates the apps' storage databases and their users (settings storage_database_*).
-- The anonymous local user is dropped: it would shadow those users' logins over 127.0.0.1.
DROP USER IF EXISTS ''@'localhost';
CREATE USER IF NOT EXISTS 'storage_admin'@'127.0.0.1' IDENTIFIED BY 'storage_admin';
CREATE USER IF NOT EXISTS 'storage_admin'@'localhost' IDENTIFIED BY 'storage_admin';
GRANT ALL ON *.* TO 'storage_admin'@'127.0.0.1' WITH GRANT OPTION;
GRANT ALL ON *.* TO 'storage_admin'@'localhost' WITH GRANT OPTION;

-- Tenants of the multi-tenant mode (setting MULTI_TENANT): a request's tenant is the first label
-- of its host name; the tenant's environment_details, application, config_param, asset and
-- server_certificate tables are those of the database schema_name.
CREATE TABLE IF NOT EXISTS tenant (
  tenant_identifier VARCHAR(100) PRIMARY KEY,
  schema_name VARCHAR(64) NOT NULL
);

-- Upload cache: the answer of an object write by its request cache id (null while it runs).
CREATE TABLE IF NOT EXISTS uploadrequestcache (
  cache_id VARCHAR(255) PRIMARY KEY,
  response MEDIUMTEXT,
  is_error BOOLEAN NOT NULL DEFAULT FALSE,
  first_hit_time BIGINT NOT NULL
);

-- Metrics the monitoring writes: timer figures per report period, event timer figures, memory.
CREATE TABLE IF NOT EXISTS server_timer_metrics_day (
  instance_id VARCHAR(100) NOT NULL,
  report_time TIMESTAMP(3) NOT NULL,
  timer_name VARCHAR(512) NOT NULL,
  calls BIGINT NOT NULL,
  total_ms BIGINT NOT NULL,
  slow_calls BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS server_event_metrics_day (
  instance_id VARCHAR(100) NOT NULL,
  report_time TIMESTAMP(3) NOT NULL,
  timer_name VARCHAR(512) NOT NULL,
  calls BIGINT NOT NULL,
  total_ms BIGINT NOT NULL,
  slow_calls BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS server_env_metrics_day (
  instance_id VARCHAR(100) NOT NULL,
  report_time TIMESTAMP(3) NOT NULL,
  used_memory BIGINT NOT NULL,
  max_memory BIGINT NOT NULL
);

-- Workflow engine: the instances of the apps' workflows (status, the step an instance waits at)
-- and the audit rows of their steps (node_context: the step's node and context, as JSON).
CREATE TABLE IF NOT EXISTS workflow_instance (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  instance_guid VARCHAR(64) NOT NULL UNIQUE,
  workflow_name VARCHAR(255) NOT NULL,
  app_id VARCHAR(100) NOT NULL,
  app_version VARCHAR(20) NOT NULL,
  object_name VARCHAR(255) NOT NULL,
  status VARCHAR(20) NOT NULL,
  paused_element_id VARCHAR(255),
  workflow_context MEDIUMTEXT NOT NULL,
  additional_info VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS workflow_task_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  instance_id BIGINT NOT NULL,
  task_id VARCHAR(255) NOT NULL,
  task_description VARCHAR(1024) NOT NULL,
  task_type VARCHAR(50) NOT NULL,
  status VARCHAR(20) NOT NULL,
  additional_info MEDIUMTEXT,
  node_context MEDIUMTEXT,
  retry_type VARCHAR(20),
  is_retry_allowed BOOLEAN NOT NULL,
  initiated_date TIMESTAMP(3) NOT NULL,
  completed_date TIMESTAMP(3) NULL,
  created_by VARCHAR(255),
  updated_by VARCHAR(255),
  created_on TIMESTAMP(3) NOT NULL,
  updated_on TIMESTAMP(3) NOT NULL
);
