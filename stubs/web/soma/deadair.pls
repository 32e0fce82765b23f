; Stand-in playlist served by the local icecast2 (stubs/icecast.xml)
[playlist]
numberofentries=1
File1=http://localhost:18000/deadair
Title1=Dead Air
Length1=-1
Version=2
