#!/usr/bin/env python3
"""Stand-in for the Coinn server, which can't be had here.

A small working replacement, in memory, serving only the endpoints that
network/sdk/CoinnAPI.java calls, with the JSON field names of the SDK's request and response
beans. Every call must carry "Authorization: OAuth <id>:<secret>" with the pair it was started
with; errors answer {"error": ..., "error_message": ...} as ErrorUtils reads them. A device whose
carrier phone equals its store phone is a store's own handset and gets a store section with the
opening hours given on the command line.

    python3 stubs/coinn_server.py --port 8000 --client-id demo-id --client-secret demo-secret \
        --opens 09:00 --closes 21:00
"""
import argparse
import json
import re
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock
from urllib.parse import parse_qs, urlparse

# The beacon settings this server hands every device (BTDeviceConfig; all strings).
BEACON_CONFIG = {
    "uuid": "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6",
    "tx_power": "-59",
    "device_altbeacon_layout": "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25",
    "device_manufacturer": "280",
    "advertise_mode": "2",
    "advertise_tx_power": "3",
    "tlm_version": "0",
}
DEVICE_FIELDS = ("carrier_name", "carrier_phone", "carrier_email", "carrier_handset", "store_phone",
                 "is_wifi_adapter", "mac_address")


class Store:
    """Devices and orders, in memory."""

    def __init__(self, opens, closes):
        self.opens, self.closes = opens, closes
        self.devices, self.orders = {}, []
        self.lock = Lock()

    def view(self, device, with_orders):
        out = dict(device)
        out["config"] = dict(BEACON_CONFIG)
        if device.get("carrier_phone") and device.get("carrier_phone") == device.get("store_phone"):
            out["store"] = {"operation_time_start": self.opens, "operation_time_end": self.closes,
                            "message": "Store handset: open %s to %s" % (self.opens, self.closes)}
        if with_orders:
            out["order_set"] = [
                {"id": o["id"], "added_on": o["added_on"], "delivery_latitude": o["delivery_latitude"],
                 "delivery_longitude": o["delivery_longitude"], "delivery_location_range": o["delivery_location"]}
                for o in self.orders
                if o["delivery_boy_phone"] == device.get("carrier_phone") and o["order_status"]["status"] != "delivered"]
        return out

    def create(self, body):
        device_id = len(self.devices) + 1
        major, minor = divmod(device_id, 65536)
        device = {"id": device_id, "coinn_uuid": str(uuid.uuid4()), "major": str(major + 1), "minor": str(minor),
                  "status": "active", "is_wifi_adapter": False, "mac_address": None}
        device.update({k: body[k] for k in DEVICE_FIELDS if k in body})
        self.devices[device_id] = device
        return device


def now():
    return datetime.now(timezone.utc).isoformat()


class Handler(BaseHTTPRequestHandler):
    store = None
    auth = None

    def answer(self, code, payload):
        data = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("  -> %d %s" % (code, data.decode()), flush=True)

    def error(self, code, error, message):
        self.answer(code, {"error": error, "error_message": message})

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}") if length else {}

    def handle_call(self, method):
        url = urlparse(self.path)
        body = self.body() if method in ("POST", "PATCH") else None
        print("%s %s %s" % (method, self.path, json.dumps(body) if body is not None else ""), flush=True)
        if self.headers.get("Authorization") != self.auth:
            return self.error(401, "UNAUTHORIZED", "client id or secret is wrong")
        store = self.store
        with store.lock:
            device_path = re.fullmatch(r"/external/v1/device/(\d+)/", url.path)
            if method == "GET" and url.path == "/external/v1/device/":
                query = parse_qs(url.query)
                phone = query.get("phone", [""])[0]
                found = [d for d in store.devices.values() if d.get("carrier_phone") == phone]
                if query.get("my_orders", ["0"])[0] == "1":
                    if not found:
                        return self.error(404, "NOT_FOUND", "no device for phone %s" % phone)
                    return self.answer(200, store.view(found[0], True))
                return self.answer(200, {"objects": [store.view(d, False) for d in found]})
            if method == "POST" and url.path == "/external/v1/device/":
                if not body.get("carrier_phone"):
                    return self.error(400, "BAD_REQUEST", "carrier_phone is required")
                return self.answer(201, store.view(store.create(body), False))
            if method == "PATCH" and device_path:
                device = store.devices.get(int(device_path.group(1)))
                if device is None:
                    return self.error(404, "NOT_FOUND", "no device %s" % device_path.group(1))
                if "latitude" in body or "longitude" in body:
                    device["last_location"] = {"latitude": body.get("latitude"), "longitude": body.get("longitude"),
                                               "at": now()}
                device.update({k: body[k] for k in DEVICE_FIELDS if k in body})
                return self.answer(200, store.view(device, True))
            if method == "POST" and url.path == "/external/v1/order/":
                missing = [k for k in ("customer_phone", "carrier_phone") if not body.get(k)]
                if missing:
                    return self.error(400, "BAD_REQUEST", "%s is required" % " and ".join(missing))
                bill = body.get("bill_details") or {}
                order = {"id": len(store.orders) + 1, "uuid": str(uuid.uuid4()), "added_on": now(),
                         "customer_phone": body["customer_phone"], "delivery_boy_phone": body["carrier_phone"],
                         "delivery_location": body.get("delivery_location"),
                         "delivery_latitude": body.get("delivery_latitude"),
                         "delivery_longitude": body.get("delivery_longitude"),
                         "vendor": body.get("vendor"), "external_merchant": body.get("merchant"),
                         "bill_number": bill.get("bill_number"), "payment": bill.get("subtotal"),
                         "order_status": {"status": "created", "updated_on": now()}}
                store.orders.append(order)
                return self.answer(201, order)
        return self.error(404, "NOT_FOUND", "no endpoint %s %s" % (method, url.path))

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PATCH(self):
        self.handle_call("PATCH")

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--client-id", default="demo-id")
    parser.add_argument("--client-secret", default="demo-secret")
    parser.add_argument("--opens", default="09:00", help="a store handset's opening hour")
    parser.add_argument("--closes", default="21:00", help="a store handset's closing hour")
    args = parser.parse_args()
    Handler.store = Store(args.opens, args.closes)
    Handler.auth = "OAuth %s:%s" % (args.client_id, args.client_secret)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Coinn server stand-in on http://127.0.0.1:%d/" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
