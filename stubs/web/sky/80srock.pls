; Stand-in playlist served by the local icecast2 (stubs/icecast.xml)
[playlist]
numberofentries=4
File1=http://localhost:18000/rock80s-relay
Title1=80's Rock Hits (relay)
File2=http://localhost:18000/rock80s
Title2=80's Rock Hits
File3=http://127.0.0.1:18000/rock80s
Title3=80's Rock Hits (by address)
File4=http://localhost:18000/rock80s-gone
Title4=80's Rock Hits (gone)
Version=2
