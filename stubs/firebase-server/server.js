// Stand-in for the Firebase Realtime Database: starts the served firebase-server package on
// 127.0.0.1:<port>, named localhost:<port>, seeded from an optional JSON file.
// usage: node server.js <port> [seed.json]; prints "READY <port>"; ends when stdin closes.
const FirebaseServer = require('firebase-server');
const fs = require('fs');
const port = Number(process.argv[2] || 5000);
const data = process.argv[3] ? JSON.parse(fs.readFileSync(process.argv[3], 'utf8')) : {};
const server = new FirebaseServer({port, address: '127.0.0.1', rest: true}, `localhost:${port}`, data);
// READY once the port answers
const ready = () => require('net').connect(port, '127.0.0.1')
  .on('connect', function () { this.end(); console.log(`READY ${port}`); })
  .on('error', () => setTimeout(ready, 50));
ready();
const end = () => server.close(() => process.exit(0));
process.on('SIGTERM', end);
process.on('SIGINT', end);
process.stdin.on('end', end);
process.stdin.resume();
