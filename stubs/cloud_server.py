#!/usr/bin/env python3
"""Small working replacement of the cloud server that the app's CloudApi talks to.

For local runs and tests only. Python 3 standard library, state in memory:
- /auth/login, /auth/refresh: bearer tokens that expire (--token-ttl seconds);
- /workshop/snapshot (GET, POST with base_revision), /workshop/chat (GET after_id, POST);
- /api/v1/client/android/latest and the file itself, when started with --apk;
- /license/activate, /license/onboard, /license/heartbeat: always refused, no lease is issued.

Run: python3 stubs/cloud_server.py --port N --login L --password P
         [--apk PATH --version-name X --version-code N] [--token-ttl SECONDS] [--host H]
"""

import argparse
import hashlib
import json
import os
import secrets
import shutil
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

APK_PATH = "/download/android"
LICENSE_REFUSAL = "Лицензии этим сервером не выдаются: это локальная замена облака"


def iso_now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


class HttpError(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status = status
        self.detail = detail


class State:
    def __init__(self, args):
        self.args = args
        self.lock = threading.Lock()
        self.access = {}  # access token -> expiry (time.time())
        self.refresh = set()  # refresh tokens not used yet
        self.revision = 0
        self.updated_at = iso_now()
        self.snapshot = {}
        self.chat = []
        self.next_chat_id = 1

    def issue_tokens(self):
        access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
        self.access[access] = time.time() + self.args.token_ttl
        self.refresh.add(refresh)
        return {
            "access_token": access,
            "refresh_token": refresh,
            "expires_in": self.args.token_ttl,
        }


class Handler(BaseHTTPRequestHandler):
    server_version = "CloudStub/1"

    def log_message(self, fmt, *args):
        pass

    @property
    def state(self):
        return self.server.state

    def send_json(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_json(self):
        try:
            body = json.loads(self.body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise HttpError(400, "Тело запроса не является JSON")
        if not isinstance(body, dict):
            raise HttpError(400, "Тело запроса должно быть JSON-объектом")
        return body

    def require_token(self):
        header = self.headers.get("Authorization") or ""
        token = header[7:].strip() if header.startswith("Bearer ") else ""
        with self.state.lock:
            expiry = self.state.access.get(token)
            if expiry is not None and expiry <= time.time():
                del self.state.access[token]
                expiry = None
        if expiry is None:
            raise HttpError(401, "Требуется действительный токен доступа")

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        url = urlsplit(self.path)
        # The whole body is read first, so that no reply leaves unread bytes behind.
        length = int(self.headers.get("Content-Length") or 0)
        self.body = self.rfile.read(length) if length > 0 else b""
        route = ROUTES.get((method, url.path))
        try:
            if url.path.startswith("/workshop/"):
                self.require_token()
            if route is None:
                raise HttpError(404, "Не найдено: " + url.path)
            result = route(self, parse_qs(url.query))
            if result is not None:
                self.send_json(200, result)
        except HttpError as e:
            self.send_json(e.status, {"detail": e.detail})

    # -------------------- auth --------------------

    def auth_login(self, query):
        body = self.read_json()
        args = self.state.args
        if body.get("login") != args.login or body.get("password") != args.password:
            raise HttpError(401, "Неверный логин или пароль")
        with self.state.lock:
            return self.state.issue_tokens()

    def auth_refresh(self, query):
        token = self.read_json().get("refresh_token")
        with self.state.lock:
            if not isinstance(token, str) or token not in self.state.refresh:
                raise HttpError(401, "Недействительный refresh-токен")
            self.state.refresh.discard(token)
            return self.state.issue_tokens()

    # -------------------- workshop --------------------

    def snapshot_get(self, query):
        s = self.state
        with s.lock:
            return {"revision": s.revision, "updatedAt": s.updated_at, "snapshot": s.snapshot}

    def snapshot_post(self, query):
        body = self.read_json()
        base = body.get("base_revision")
        snapshot = body.get("snapshot")
        if not isinstance(base, int) or isinstance(base, bool):
            raise HttpError(400, "base_revision должен быть целым числом")
        if not isinstance(snapshot, dict):
            raise HttpError(400, "snapshot должен быть JSON-объектом")
        s = self.state
        with s.lock:
            if base != s.revision:
                raise HttpError(409, "Конфликт версий: revision=%d" % s.revision)
            s.revision += 1
            s.updated_at = iso_now()
            s.snapshot = snapshot
            return {"revision": s.revision, "updatedAt": s.updated_at}

    def chat_get(self, query):
        try:
            after = int(query.get("after_id", ["0"])[0])
        except ValueError:
            raise HttpError(400, "after_id должен быть целым числом")
        with self.state.lock:
            return {"messages": [m for m in self.state.chat if m["id"] > after]}

    def chat_post(self, query):
        body = self.read_json()
        sender, text = body.get("sender"), body.get("text")
        if not isinstance(sender, str) or not isinstance(text, str) or not text.strip():
            raise HttpError(400, "Нужны строки sender и text")
        s = self.state
        with s.lock:
            message = {"id": s.next_chat_id, "sender": sender, "text": text, "createdAt": iso_now()}
            s.next_chat_id += 1
            s.chat.append(message)
            return message

    # -------------------- release --------------------

    def release_latest(self, query):
        args = self.state.args
        if not args.apk:
            raise HttpError(404, "Сборка для Android не опубликована")
        digest = hashlib.sha256()
        size = 0
        try:
            with open(args.apk, "rb") as f:
                for chunk in iter(lambda: f.read(1 << 16), b""):
                    digest.update(chunk)
                    size += len(chunk)
        except OSError:
            raise HttpError(404, "Файл сборки не найден")
        return {
            "versionName": args.version_name,
            "versionCode": args.version_code,
            "size": size,
            "url": APK_PATH,
            "sha256": digest.hexdigest(),
        }

    def release_file(self, query):
        args = self.state.args
        if not args.apk:
            raise HttpError(404, "Не найдено: " + APK_PATH)
        try:
            f = open(args.apk, "rb")
        except OSError:
            raise HttpError(404, "Файл сборки не найден")
        with f:
            self.send_response(200)
            self.send_header("Content-Type", "application/vnd.android.package-archive")
            self.send_header("Content-Length", str(os.fstat(f.fileno()).st_size))
            self.end_headers()
            shutil.copyfileobj(f, self.wfile)
        return None

    # -------------------- license --------------------

    def license_refuse(self, query):
        raise HttpError(403, LICENSE_REFUSAL)


ROUTES = {
    ("POST", "/auth/login"): Handler.auth_login,
    ("POST", "/auth/refresh"): Handler.auth_refresh,
    ("GET", "/workshop/snapshot"): Handler.snapshot_get,
    ("POST", "/workshop/snapshot"): Handler.snapshot_post,
    ("GET", "/workshop/chat"): Handler.chat_get,
    ("POST", "/workshop/chat"): Handler.chat_post,
    ("GET", "/api/v1/client/android/latest"): Handler.release_latest,
    ("GET", APK_PATH): Handler.release_file,
    ("POST", "/license/activate"): Handler.license_refuse,
    ("POST", "/license/onboard"): Handler.license_refuse,
    ("POST", "/license/heartbeat"): Handler.license_refuse,
}


def main():
    p = argparse.ArgumentParser(description="Local replacement of the app's cloud server")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, required=True)
    p.add_argument("--login", required=True)
    p.add_argument("--password", required=True)
    p.add_argument("--apk")
    p.add_argument("--version-name")
    p.add_argument("--version-code", type=int)
    p.add_argument("--token-ttl", type=int, default=900)
    args = p.parse_args()
    if args.apk and (args.version_name is None or args.version_code is None):
        p.error("--apk needs --version-name and --version-code")

    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.state = State(args)
    host, port = server.server_address[:2]
    print("cloud stub listening on %s:%d" % (host, port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
