-- Stands in for the app's chat server: a minimal Prosody 0.12 config for runs and tests, NOT for production.
-- c2s on 127.0.0.1 only, no TLS, no s2s; MUC rooms for groups; offline messages (autoloaded mod_offline).
-- Paths and port come from the environment (set by stubs/chat/prosody.sh):
--   XMPP_RUN_DIR   directory for data, pidfile and log
--   XMPP_C2S_PORT  client port (default 15222)
local run_dir = ENV_XMPP_RUN_DIR or "/tmp/juyi-xmpp"

run_as_root = true
pidfile = run_dir .. "/prosody.pid"
data_path = run_dir .. "/data"
log = { info = run_dir .. "/prosody.log" }
certificates = run_dir

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_C2S_PORT) or 15222 }
c2s_interfaces = { "127.0.0.1" }

modules_enabled = { "roster", "saslauth", "disco", "ping", "register" }
modules_disabled = { "s2s", "s2s_auth_certs" }

authentication = "internal_hashed"
c2s_require_encryption = false
allow_registration = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
    muc_room_default_persistent = true
    muc_room_default_history_length = 20
