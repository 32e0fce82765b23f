; Stand-in playlist served by the local icecast2 (stubs/icecast.xml)
[playlist]
numberofentries=1
File1=http://localhost:18000/smoothjazz
Title1=Smooth Jazz
Version=2
