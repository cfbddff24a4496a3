-- The sample app, published in the admin database. Safe to load again.
REPLACE INTO environment_details (prop_key, prop_value) VALUES
  ('ENVIRONMENT_ID', 'env1'),
  ('ENVIRONMENT_REGISTERED', 'true');

REPLACE INTO application (app_id, version, definition) VALUES ('sample', '1.0', '{
  "services": [
    {"id": "flightbill_new", "serviceType": "scraper",
     "serviceConfig": {"params": [
       {"name": "appID", "value": "swa"},
       {"name": "serviceID", "value": "flightbill_new"},
       {"name": "channel", "value": "rc"}]}},
    {"id": "greet", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"greeting\\": greeting + \\" \\" + name};"}]}}
  ],
  "config": [{"name": "owner", "value": "sample team"}]
}');

REPLACE INTO config_param (name, value, kind) VALUES ('greeting', 'hi', 'client');
