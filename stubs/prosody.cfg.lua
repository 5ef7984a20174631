-- Stand-in for the app's XMPP (chat) server: the real server prosody (Debian package prosody 0.12).
-- Replace @DATA@ with a writable folder (data and pid, and the TLS certificate quanmei.crt with its key quanmei.key) and @ADDR@ with the listen address (127.0.0.1), then run: prosody --config <file> (stays in the foreground).
run_as_root = true
data_path = "@DATA@"
pidfile = "@DATA@/prosody.pid"
certificates = "@DATA@"
ssl = { certificate = "@DATA@/quanmei.crt", key = "@DATA@/quanmei.key" }
log = { info = "*console" }
interfaces = { "@ADDR@" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "offline", "ping", "posix" }
modules_disabled = { "s2s" }
-- In-band registration (RegistXmpp), plain SASL inside TLS (smack 3.2.1 has no SCRAM).
allow_registration = true
c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"
-- Chat bodies carry base64 pictures and voice.
c2s_stanza_size_limit = 4 * 1024 * 1024
-- The app's xmpp_service_name.
VirtualHost "quanmei"
