# The hidden fields of the login form, as JSON for swa_login.
propkeyname`SWAHOST
url`SWAHOST/login`get
-----
record`login_hiddenkeyvalue`//input[@type='hidden']`colparsingnew
field`hiddenkey`@name
field`hiddenvalue`@value
