# The account page of the session given as input swa_cookie.
propkeyname`SWAHOST
headerparam`swa_cookie
url`SWAHOST/account`get
-----
field`name`//span[@id='name']`colparsing
field`tier`//span[@id='tier']/@data-level`colparsingnew
field`errorauth`//div[@class='error']`colparsing
record`bookings`//table[@id='bookings']/tbody`colparsing
field`pnr`tr/td[1]
field`route`tr/td[2]
record`account`/body`colparsingnew
field`holder`span[@id='name']
innerrecord`points`ul/li
field`month`b
field`miles`i
