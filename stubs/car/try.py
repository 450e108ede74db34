#!/usr/bin/env python3
# Test client for the car stand-in (stubs/car/car.py) -- not the real device, not part of the agent.
# Usage: try.py [--host H] [--bcast B] ["12:22 F1 90" ...]   (target hex : UDS hex; DF = functional)
import argparse, socket, struct, time

ap = argparse.ArgumentParser()
ap.add_argument("--host", default="169.254.10.2")
ap.add_argument("--bcast", default="169.254.255.255", help="discovery destination ('' to skip)")
ap.add_argument("req", nargs="*", default=["12:22 F1 90"])
a = ap.parse_args()

if a.bcast:
    u = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    u.setsockopt(socket.SOL_SOCKET, socket.SO_BROADCAST, 1)
    u.settimeout(2)
    u.sendto(bytes.fromhex("000000000011"), (a.bcast, 6811))
    d, peer = u.recvfrom(256)
    print("discovery", peer, len(d), d[6:].decode())
    a.host = peer[0]

t = socket.create_connection((a.host, 6811), 3)
t.sendall(bytes.fromhex("000000000010"))
st = t.recv(64)
print("status probe", st.hex(" "), "ignition", "on" if (st[6] >> 2) & 3 == 1 else "off")
t.close()

s = socket.create_connection((a.host, 6801), 3)
s.settimeout(0.5)
for r in a.req:
    tgt, uds = r.split(":")
    p = bytes([0xF4, int(tgt, 16)]) + bytes.fromhex(uds)
    s.sendall(struct.pack(">IH", len(p), 1) + p)
    buf, end = b"", time.time() + 3
    while time.time() < end:
        try:
            c = s.recv(65536)
        except socket.timeout:
            if buf:
                break
            continue
        if not c:
            break
        buf += c
    while len(buf) >= 6:
        n, typ = struct.unpack(">IH", buf[:6])
        f, buf = buf[6:6 + n], buf[6 + n:]
        if typ == 1:
            print("%02X->%02X" % (f[0], f[1]), f[2:40].hex(" ").upper(), "..." if n > 40 else "")
        else:
            print("type %02X" % typ, f.hex(" "))
