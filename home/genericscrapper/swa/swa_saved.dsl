# A saved flight bill page read from the app folder instead of the site.
file`pages/flightbill.html
-----
field`pnr`//h:span[@id='pnr']
field`totalfare`Total fare: \$([0-9.]+)`regex
