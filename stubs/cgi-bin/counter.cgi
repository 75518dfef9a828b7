#!/usr/bin/env python3
# Stand-in for the web site's counter CGI: adds one to the posted DN's count, kept in a
# file per name in the server's folder, and answers count=N.
import os, sys, urllib.parse
body = sys.stdin.read(int(os.environ.get("CONTENT_LENGTH") or 0))
name = "count." + urllib.parse.parse_qs(body).get("DN", ["counter1"])[0]
count = int(open(name).read()) + 1 if os.path.exists(name) else 1
open(name, "w").write(str(count))
print("Content-Type: text/plain\n\ncount=%d" % count)
