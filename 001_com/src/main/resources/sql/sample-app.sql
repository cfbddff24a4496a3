-- The sample app, published in the admin database. Safe to load again.
REPLACE INTO environment_details (prop_key, prop_value) VALUES
  ('ENVIRONMENT_ID', 'env1'),
  ('ENVIRONMENT_REGISTERED', 'true');

REPLACE INTO application (app_id, version, definition) VALUES ('sample', '1.0', '{
  "services": [
    {"id": "greet", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"greeting\\": greeting + \\" \\" + name};"}]}},
    {"id": "cachedgreet", "serviceType": "javascript", "cachable": true, "cacheduration": "60",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"greeting\\": greeting + \\" \\" + name};"}]}},
    {"id": "blankjs", "serviceType": "javascript",
     "serviceConfig": {"params": [{"name": "javascript", "value": " "}]}},
    {"id": "echo", "serviceType": "java",
     "serviceConfig": {"params": [{"name": "className", "value": "sample.Echo"}]}},
    {"id": "nojava", "serviceType": "java",
     "serviceConfig": {"params": [{"name": "className", "value": "sample.Nope"}]}},
    {"id": "add", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"sum\\": Number(a) + Number(b)};"}]}},
    {"id": "total", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"sum\\": Number(a) + Number(b)};"},
       {"name": "postprocessorjs", "value": "result.twice = result.sum * 2;"},
       {"name": "postprocessorname", "value": "sample.Count"},
       {"name": "postprocessorrules", "value": "if sum > ${limit} then size = big; if sum <= ${limit} then size = small"}]}},
    {"id": "nopost", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"sum\\": Number(a) + Number(b)};"},
       {"name": "postprocessorname", "value": "sample.Nope"}]}},
    {"id": "badrule", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"sum\\": Number(a) + Number(b)};"},
       {"name": "postprocessorrules", "value": "sum > 4"}]}},
    {"id": "addandgreet", "serviceType": "orchestration",
     "serviceConfig": {"params": [{"name": "services", "value": "add, greet"}]}},
    {"id": "addandblank", "serviceType": "orchestration",
     "serviceConfig": {"params": [{"name": "services", "value": "add, blankjs"}]}},
    {"id": "customer", "serviceType": "json",
     "serviceConfig": {"params": [
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/lookup"},
       {"name": "requestTemplate", "value": "{\\"id\\": \\"$id\\", \\"limit\\": $limit}"}]},
     "serviceOutput": {
       "params": [{"name": "orderCount", "source": "orderCount", "dataType": "int"}],
       "records": [{"id": "customer", "source": "customer",
         "params": [{"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}],
       "datasets": [{"id": "orders", "source": "orders",
         "params": [{"name": "no", "source": "no"}, {"name": "total", "source": "total"}]}]}},
    {"id": "company", "serviceType": "soap",
     "serviceConfig": {"params": [
       {"name": "url", "value": "${SOAP_BACKEND_URL}/companies"},
       {"name": "soapAction", "value": "urn:stub:companies/GetCompany"},
       {"name": "requestTemplate", "value": "<soap:Envelope xmlns:soap=\\"http://schemas.xmlsoap.org/soap/envelope/\\"><soap:Body><GetCompany xmlns=\\"urn:stub:companies\\"><name>$name</name><country>$country</country></GetCompany></soap:Body></soap:Envelope>"}]},
     "serviceOutput": {
       "params": [{"name": "regNo", "source": "//company/regNo"},
         {"name": "staff", "source": "//company/staff", "dataType": "int"}],
       "datasets": [{"id": "offices", "source": "//company/offices/office",
         "params": [{"name": "city", "source": "city"}, {"name": "staff", "source": "staff", "dataType": "int"}]}]}},
    {"id": "shout", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"text\\": shout(text)};"}]}},
    {"id": "mycustomer", "serviceType": "json",
     "serviceConfig": {"params": [
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/me"},
       {"name": "httpMethod", "value": "GET"},
       {"name": "identityProvider", "value": "customerLogin"},
       {"name": "identityProviderType", "value": "oauth2"}]},
     "serviceOutput": {
       "params": [{"name": "id", "source": "customer/id"}, {"name": "name", "source": "customer/name"}]}},
    {"id": "download", "serviceType": "java", "cachable": true, "cacheduration": "60",
     "serviceConfig": {"params": [{"name": "className", "value": "sample.Download"}]}},
    {"id": "customers", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "GET"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "customerbyid", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "GET"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/$id"},
       {"name": "frontendUrl", "value": "GET /api/customers/{id}"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "customercreate", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "POST"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers"},
       {"name": "requestTemplate", "value": "{\\"id\\": \\"$id\\", \\"name\\": \\"$name\\", \\"city\\": \\"$city\\"}"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "customerupdate", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "PUT"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/$id"},
       {"name": "requestTemplate", "value": "{\\"name\\": \\"$name\\", \\"city\\": \\"$city\\"}"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "customermove", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "PATCH"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/$id"},
       {"name": "requestTemplate", "value": "{\\"city\\": \\"$city\\"}"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "customerdelete", "serviceType": "json",
     "serviceConfig": {"params": [{"name": "httpMethod", "value": "DELETE"},
       {"name": "url", "value": "${JSON_BACKEND_URL}/customers/$id"}]},
     "serviceOutput": {"params": [{"name": "errmsg", "source": "error"}],
       "datasets": [{"id": "records", "source": "customers", "params": [{"name": "id", "source": "id"},
         {"name": "name", "source": "name"}, {"name": "city", "source": "city"}]}]}},
    {"id": "visits", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {};"},
       {"name": "postprocessorname", "value": "sample.Visits"}]}},
    {"id": "checked", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {};"},
       {"name": "preprocessorname", "value": "sample.Checked"}]}},
    {"id": "greetevents", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"greeting\\": greeting + \\" \\" + name};"},
       {"name": "request.event.topics", "value": "greetings/pre;audit/pre"},
       {"name": "response.event.topics", "value": "greetings/post"}]}},
    {"id": "greetquiet", "serviceType": "javascript",
     "serviceConfig": {"params": [
       {"name": "javascript", "value": "result = {\\"greeting\\": greeting + \\" \\" + name};"},
       {"name": "request.event.topics", "value": " "}, {"name": "response.event.topics", "value": ""}]}}
  ],
  "config": [{"name": "owner", "value": "sample team"}, {"name": "uploadCache", "value": "true"},
    {"name": "offline", "value": "false"}],
  "objects": [
    {"name": "Customer", "key": ["id"],
     "fields": [
       {"name": "id", "datatype": "string",
        "params": {"nullable": "false", "creatable": "true", "updateable": "false", "fieldlength": "10"}},
       {"name": "name", "datatype": "string",
        "params": {"nullable": "false", "creatable": "true", "updateable": "true", "fieldlength": "60"}},
       {"name": "city", "datatype": "string",
        "params": {"nullable": "true", "creatable": "true", "updateable": "true", "fieldlength": "40"}}],
     "operations": {"get": {"serviceid": "customers"}, "getbypk": {"serviceid": "customerbyid"},
       "create": {"serviceid": "customercreate"}, "update": {"serviceid": "customerupdate"},
       "partialupdate": {"serviceid": "customermove"}, "delete": {"serviceid": "customerdelete"}}}]
}');

REPLACE INTO config_param (name, value, kind) VALUES ('greeting', 'hi', 'client');

-- The scraper app: its services scrape with the DSLs of <middleware.home>/genericscrapper/swa/.
REPLACE INTO application (app_id, version, definition) VALUES ('swa', '1.0', '{
  "services": [
    {"id": "flightbill_new", "serviceType": "scraper"},
    {"id": "flightbill", "serviceType": "scraper"},
    {"id": "nodsl", "serviceType": "scraper"},
    {"id": "swa_saved", "serviceType": "java",
     "serviceConfig": {"params": [
       {"name": "className", "value": "com.wellato.scrapper.gc.ScrapperJavaService"},
       {"name": "methodID", "value": "getGenericScrapperData"}]}}
  ]
}');
