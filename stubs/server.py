# Stand-in del panel (PHP), el servidor que manda a los televisores: en localhost, con respuestas
# calculadas de lo que envía cada uno. Uso: python3 stubs/server.py [puerto] [carpeta] [--update N]
import argparse, hashlib, json, os, random
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

p = argparse.ArgumentParser()
p.add_argument('puerto', nargs='?', type=int, default=8080)
p.add_argument('media', nargs='?', default='stubs/media')
p.add_argument('--update', type=int, default=0)
a = p.parse_args()
codigos, vinculados = {}, set()


class Panel(BaseHTTPRequestHandler):
    def responder(self, datos):
        datos = datos if type(datos) is bytes else json.dumps(datos).encode()
        self.send_response(200)
        self.send_header('Content-Length', len(datos))
        self.end_headers()
        self.wfile.write(datos)

    def do_POST(self):
        uid = parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode())['uid'][0]
        if 'device_init' in self.path:
            codigo = codigos.setdefault(uid, '%06d' % random.randrange(10 ** 6))
            return self.responder({'status': 'ok', 'code': codigo, 'linked': uid in vinculados})
        lista = [{'nombre': n, 'url': self.base() + n, 'duracion': 10,
                  'hash': hashlib.md5(open(os.path.join(a.media, n), 'rb').read()).hexdigest(),
                  'tipo': {'.mp4': 'video', '.html': 'web'}.get(os.path.splitext(n)[1], 'imagen')}
                 for n in sorted(os.listdir(a.media)) if uid in vinculados]
        fallback = [i for i in lista if i['nombre'].startswith('fallback.')]
        self.responder({'action': 'update' if a.update else 'play', 'fallback': (fallback + [None])[0],
                        'playlist': [i for i in lista if i not in fallback]})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/vincular':
            codigo = parse_qs(url.query)['codigo'][0]
            vinculados.update(uid for uid in codigos if codigos[uid] == codigo)
            return self.responder(b'ok')
        if 'check_update' in url.path:
            return self.responder({'versionCode': a.update, 'url': self.base() + 'update.apk'})
        ruta = 'target/player.apk' if url.path == '/update.apk' else os.path.join(a.media, os.path.basename(url.path))
        if not os.path.isfile(ruta):
            return self.send_error(404)
        self.responder(open(ruta, 'rb').read())

    def base(self):
        return 'http://%s/' % self.headers['Host']


HTTPServer(('localhost', a.puerto), Panel).serve_forever()
