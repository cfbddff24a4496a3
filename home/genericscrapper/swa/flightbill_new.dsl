# The flight bill of booking ABC123: fields by DOM XPath and regex, legs and fees as records.
propkeyname`SWAHOST
url`SWAHOST/flightbill?pnr=ABC123`get
-----
field`pnr`//h:span[@id='pnr']
field`passenger`//h:span[@class='passenger']
field`totalfare`Total fare: \$([0-9.]+)`regex
field`fees`<span>(?:Tax|Fee) ([0-9.]+)</span>`repregex
field`errormsg`//h:div[@class='error']
record`legs`//h:table[@id='legs']//h:tr[@class='leg']
field`flight`h:td[1]
context`h:td
field`from`[1]
field`to`[2]
context`{{reset}}
field`date`h:td[4]
record`feelist`//h:div[@class='fees']
innerrecord`fee`h:span
field`text`.
innerrecord`{{reset}}
cookie`swa
