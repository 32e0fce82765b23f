; Stand-in playlist served by the local icecast2 (stubs/icecast.xml)
[playlist]
numberofentries=1
File1=http://localhost:18000/groovesalad
Title1=Groove Salad
Length1=-1
Version=2
