#!/usr/bin/env python3
"""Stand-in for the app's back end (not served): answers the update check and serves www.zip.

The app calls GET <rootPath>/admin_index.php?r=system/getupdateinfo&token=<user info>
(MyApplication.checkUpdate). With a non-empty token this answers
{"code": 1, "data": {"android_version", "web_version", "resource_size", "resource_url",
"android_app_url"}}, without one {"code": 0}. resource_url is this server's /www.zip, built at
start from the --www folder (paths relative to it); resource_size is its size in bytes.

Run:  python3 stubs/update_server.py --web-version 1.2.0
Options: --port (8080), --android-version (""), --web-version (1.1.0), --app-url (""),
--www (the repo's src/main/www). Binds 127.0.0.1 only.
"""

import argparse
import io
import json
import os
import zipfile
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

DEFAULT_WWW = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "www")


def build_zip(folder):
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
        for root, dirs, files in os.walk(folder):
            dirs.sort()
            for name in sorted(files):
                path = os.path.join(root, name)
                archive.write(path, os.path.relpath(path, folder).replace(os.sep, "/"))
    return buffer.getvalue()


class Handler(BaseHTTPRequestHandler):
    args = None
    zip_data = b""

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path == "/www.zip":
            self.send(200, "application/zip", self.zip_data)
        elif url.path.endswith("/admin_index.php") and query.get("r") == ["system/getupdateinfo"]:
            if query.get("token", [""])[0]:
                host = self.headers.get("Host") or "127.0.0.1:%d" % self.args.port
                answer = {"code": 1, "data": {
                    "android_version": self.args.android_version,
                    "web_version": self.args.web_version,
                    "resource_size": str(len(self.zip_data)),
                    "resource_url": "http://%s/www.zip" % host,
                    "android_app_url": self.args.app_url,
                }}
            else:
                answer = {"code": 0}
            self.send(200, "application/json; charset=utf-8", json.dumps(answer).encode("utf-8"))
        else:
            self.send(404, "text/plain; charset=utf-8", b"not found")

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in update server for the app.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--android-version", default="")
    parser.add_argument("--web-version", default="1.1.0")
    parser.add_argument("--app-url", default="")
    parser.add_argument("--www", default=DEFAULT_WWW)
    args = parser.parse_args()
    if not os.path.isdir(args.www):
        parser.error("no such folder: %s" % args.www)

    Handler.args = args
    Handler.zip_data = build_zip(args.www)
    server = HTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving on http://127.0.0.1:%d (www.zip: %d bytes)" % (args.port, len(Handler.zip_data)))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
