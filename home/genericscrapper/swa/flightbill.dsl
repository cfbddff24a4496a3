# The flight bill of the booking given as input pnr.
propkeyname`SWAHOST
repurlparam`PNR
url`SWAHOST/flightbill?pnr=PNR`get
-----
field`pnr`//h:span[@id='pnr']
field`passenger`//h:span[@class='passenger']
field`errormsg`//h:div[@class='error']
record`legs`//h:table[@id='legs']//h:tr[@class='leg']
field`flight`h:td[1]
field`date`h:td[4]
