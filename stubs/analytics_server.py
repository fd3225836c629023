#!/usr/bin/env python3
"""Stand-in for the Elretia analytics server, for runs on this machine.

It takes what DefaultMarketapBackend sends:
  POST /v1/projects/<projectId>/events   an IngestEventRequest (name and device required)
  POST /v1/projects/<projectId>/profile  an UpdateProfileRequest (user_id and device required)
checks and keeps each request, answers a ServerResponse whose data is an IngestRes
({"is_success": ...}) from that check, and prints every request it gets.
GET /received lists the requests kept so far.

Usage: python3 stubs/analytics_server.py [port]   (default 8080, on 127.0.0.1)
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ROUTE = re.compile(r"^/v1/projects/([^/]+)/(events|profile)$")
received = []


def check(kind, body):
    """Answers the problems of a request, none when it is acceptable."""
    if not isinstance(body, dict):
        return ["body is not a JSON object"]
    problems = []
    if not isinstance(body.get("device"), dict):
        problems.append("device missing")
    if kind == "events" and not body.get("name"):
        problems.append("event name missing")
    if kind == "profile" and not body.get("user_id"):
        problems.append("user_id missing")
    return problems


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, payload):
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/received":
            self.answer(200, received)
        else:
            self.answer(404, {"code": 404, "message": "not found", "data": {"is_success": False}})

    def do_POST(self):
        match = ROUTE.match(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8")
        if not match:
            self.answer(404, {"code": 404, "message": "not found", "data": {"is_success": False}})
            return
        project_id, kind = match.groups()
        try:
            body = json.loads(raw)
        except ValueError:
            body = None
        problems = check(kind, body)
        received.append({"project": project_id, "kind": kind, "body": body, "accepted": not problems})
        print(f"{kind} for project {project_id}: {raw}" + (f"  REJECTED: {', '.join(problems)}" if problems else ""),
              flush=True)
        if problems:
            self.answer(400, {"code": 400, "message": "; ".join(problems), "data": {"is_success": False}})
        else:
            self.answer(200, {"code": 200, "message": "OK", "data": {"is_success": True}})

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"analytics server stand-in on http://127.0.0.1:{port}", flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
