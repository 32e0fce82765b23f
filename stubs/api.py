#!/usr/bin/env python3
"""Stand-in for the web APIs the player calls, on this machine only (http://localhost:18001).

Twitter API, as twitter4j 4.0.7 calls it for bl.radio.util.TwitterHelper (twitter4j is pointed
here by its twitter4j.* settings in stubs/start):
  POST /oauth/request_token          a new request token
  GET  /oauth/authorize              a page that shows the PIN of that request token
  POST /oauth/access_token           an access token, only for the PIN of its request token
  GET  /1.1/account/verify_credentials.json
  POST /1.1/statuses/update.json     records the status in <run>/tweets.txt
The OAuth signature is not checked; the access token is.

YouTube data feed, as bl.radio.youtube.YoutubeClowler reads it (youTubeDataApiUrl):
  GET  /feeds/api/videos?q=...       an Atom feed of the catalog entries (the songs of the
                                     stand-in stations, stubs/songs.txt) matching the query
"""
import hashlib
import html
import json
import os
import secrets
import sys
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STUBS = os.path.dirname(os.path.abspath(__file__))
RUN = sys.argv[1] if len(sys.argv) > 1 else os.path.join(STUBS, 'run')
PORT = 18001
TOKENS = os.path.join(RUN, 'twitter-tokens.json')
TWEETS = os.path.join(RUN, 'tweets.txt')
SCREEN_NAME = 'radiokaras_listener'
USER_ID = 4242

request_tokens = {}  # request token -> PIN
access_tokens = json.load(open(TOKENS)) if os.path.exists(TOKENS) else {}  # token -> secret


def catalog():
    with open(os.path.join(STUBS, 'songs.txt'), encoding='utf-8') as f:
        for line in f:
            if line.strip() and not line.startswith('#'):
                mount, artist, title, _ = line.rstrip('\n').split('|')
                yield '%s - %s (Official Video)' % (artist, title)


def twitter_date():
    return time.strftime('%a %b %d %H:%M:%S +0000 %Y', time.gmtime())


def user():
    return {'id': USER_ID, 'id_str': str(USER_ID), 'name': 'RadioKaras Listener',
            'screen_name': SCREEN_NAME, 'created_at': twitter_date()}


class Handler(BaseHTTPRequestHandler):

    def oauth(self, body):
        """OAuth parameters from the Authorization header and the form body"""
        params = dict(urllib.parse.parse_qsl(body))
        header = self.headers.get('Authorization', '')
        if header.startswith('OAuth '):
            for part in header[6:].split(','):
                key, _, value = part.strip().partition('=')
                params[key] = urllib.parse.unquote(value.strip('"'))
        return params

    def reply(self, status, body, content_type='application/json'):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def unauthorized(self):
        self.reply(401, json.dumps({'errors': [{'code': 89, 'message': 'Invalid or expired token.'}]}))

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = dict(urllib.parse.parse_qsl(url.query))
        if url.path == '/oauth/authorize':
            pin = request_tokens.get(query.get('oauth_token'))
            if pin is None:
                return self.reply(404, '<html><body>Unknown request token</body></html>', 'text/html')
            return self.reply(200, '<html><body><h1>RadioKaras</h1><p>PIN: <b id="pin">%s</b></p></body></html>'
                              % pin, 'text/html')
        if url.path == '/1.1/account/verify_credentials.json':
            if self.oauth('').get('oauth_token') not in access_tokens:
                return self.unauthorized()
            return self.reply(200, json.dumps(user()))
        if url.path == '/feeds/api/videos':
            parts = [p.strip().lower() for p in query.get('q', '').split('/') if p.strip()]
            entries = ''.join(
                '<entry><id>urn:video:%s</id><title>%s</title><updated>2026-01-01T00:00:00Z</updated>'
                '<link rel="alternate" href="http://localhost:%d/watch?v=%s"/></entry>'
                % (hashlib.md5(t.encode()).hexdigest()[:11], html.escape(t), PORT, hashlib.md5(t.encode()).hexdigest()[:11])
                for t in catalog() if any(p in t.lower() for p in parts))
            return self.reply(200, '<?xml version="1.0" encoding="UTF-8"?><feed xmlns="http://www.w3.org/2005/Atom">'
                              '<id>urn:videos</id><title>Videos</title><updated>2026-01-01T00:00:00Z</updated>%s</feed>'
                              % entries, 'application/atom+xml')
        self.reply(404, json.dumps({'errors': [{'code': 34, 'message': 'Sorry, that page does not exist.'}]}))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        params = self.oauth(body)
        if self.path == '/oauth/request_token':
            token = secrets.token_hex(16)
            request_tokens[token] = '%07d' % secrets.randbelow(10 ** 7)
            return self.reply(200, 'oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true'
                              % (token, secrets.token_hex(16)), 'text/plain')
        if self.path == '/oauth/access_token':
            pin = request_tokens.get(params.get('oauth_token'))
            if pin is None or params.get('oauth_verifier') != pin:
                return self.reply(401, 'Invalid request token or PIN', 'text/plain')
            del request_tokens[params['oauth_token']]
            token, secret = '%d-%s' % (USER_ID, secrets.token_hex(16)), secrets.token_hex(16)
            access_tokens[token] = secret
            with open(TOKENS, 'w') as f:
                json.dump(access_tokens, f)
            return self.reply(200, 'oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s'
                              % (token, secret, USER_ID, SCREEN_NAME), 'text/plain')
        if self.path == '/1.1/statuses/update.json':
            if params.get('oauth_token') not in access_tokens:
                return self.unauthorized()
            status = params.get('status', '')
            with open(TWEETS, 'a', encoding='utf-8') as f:
                f.write('%s\t%s\n' % (time.strftime('%Y-%m-%d %H:%M:%S'), status))
            status_id = int(time.time() * 1000)
            return self.reply(200, json.dumps({'id': status_id, 'id_str': str(status_id), 'text': status,
                                               'created_at': twitter_date(), 'source': 'RadioKaras', 'user': user()}))
        self.reply(404, json.dumps({'errors': [{'code': 34, 'message': 'Sorry, that page does not exist.'}]}))


if __name__ == '__main__':
    os.makedirs(RUN, exist_ok=True)
    ThreadingHTTPServer(('localhost', PORT), Handler).serve_forever()
