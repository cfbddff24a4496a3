# Logs in with the form fields; the session cookie comes back as swa_cookie.
propkeyname`SWAHOST
postparam`user`username
postparam`pass`password
postparam`login_hiddenjson
optionalpostparam`remember`on
url`SWAHOST/login`post
-----
field`welcome`//h1[@id='welcome']`colparsing
field`errorlogin`//div[@class='error']`colparsing
cookie`swa
