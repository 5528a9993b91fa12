#!/bin/bash
# Starts the array simulator (stubs/arrays.sim) in the background, then replaces this shell with
# the web server (config/webserver.xml: http://localhost:8080/arraymgt/, https on 8443, working
# dir ./work). Build first with "mvn -B verify" (or "mvn -B package"). SIGTERM or Ctrl-C stops
# the web server cleanly; the simulator stops when the web server's process ends.
cd "$(dirname "$0")"

SERVER_PID=$$
java -cp stubs/target/classes devmgr.versioned.symbol.sim.ArraySimulator stubs/arrays.sim &
SIM_PID=$!
# The web server keeps this shell's process id (exec below); stop the simulator once it is gone.
( while kill -0 $SERVER_PID 2>/dev/null; do sleep 1; done; kill $SIM_PID 2>/dev/null ) &

exec java $JAVA_OPTS --add-opens java.base/java.lang=ALL-UNNAMED -Djava.util.logging.manager=com.dalritra.aa.webserver.WebServerLogManager \
	-cp "004_webserver/target/webserver-1.0-SNAPSHOT.jar:004_webserver/target/lib/*" \
	com.dalritra.aa.webserver.server.Start config/webserver.xml
