-- Configuration for the XMPP server of the app's chat (im.chat-host.example), run with Debian's
-- prosody for tests and local runs. The app's XMPP server is not shipped with the project; this
-- is the real Prosody, set up to match XMPPConfiguration: 127.0.0.1:5222, domain
-- im.chat-host.example, plain authentication without TLS, in-band registration.
--
-- Start it from the repository root (relative paths below depend on that):
--   mkdir -p target/prosody && prosody --config stubs/prosody.cfg.lua
-- prosody stays in the foreground; stop it with: kill $(cat target/prosody/prosody.pid)
-- Accounts: prosodyctl --config stubs/prosody.cfg.lua register <user> im.chat-host.example <password>
-- or in-band registration from a client.
--
-- Paths: data_path is relative to the directory prosody is started from; prosody then changes
-- into it, so pidfile is relative to data_path. Log files are opened before that change, so they
-- are relative to the starting directory.

run_as_root = true
daemonize = false
data_path = "target/prosody"
pidfile = "prosody.pid"
log = {
	info = "target/prosody/prosody.log";
	error = "target/prosody/prosody.err";
}

-- Client connections only, on this machine
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_direct_tls_ports = { }

modules_enabled = {
	"roster";        -- friends list
	"saslauth";      -- login
	"disco";         -- service discovery (XMPPConnectionAdapter.discoverServerFeatures)
	"presence";
	"message";
	"iq";
	"private";
	"vcard";         -- vcard-temp stored as sent: nickname, avatar and mood (XMPPManager)
	"pep";
	"ping";          -- keep-alive (XMPPManager.keepAlive)
	"register";      -- in-band registration
	"offline";       -- messages to offline users
	"posix";         -- pid file
}
modules_disabled = { "s2s"; "tls"; "http"; "bosh"; "websocket" }

-- Plain authentication without TLS (XMPPConfiguration.useSecurityMode = false)
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

-- In-band registration. min_seconds_between_registrations and registration_throttle_max stay
-- unset, which turns registration throttling off, so tests can register many users.
allow_registration = true

VirtualHost "im.chat-host.example"
