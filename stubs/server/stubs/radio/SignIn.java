/*
 * Stand-in for the sign-in service (the GarvolioUSER module: prelogin, preregister,
 * addpreregister, addregister, userlogin). Not a rebuild of it: it keeps the registered names in
 * memory (seeded from the <user> entries of stubs/data/radio.xml), answers a login for a known
 * name and an error for any other, and hands out device uids and session ids. The encrypted
 * fields (rc, sc, lc) are taken as they come and never decrypted, so no password is checked.
 */
package stubs.radio;

import static stubs.radio.RadioServer.child;
import static stubs.radio.RadioServer.el;
import static stubs.radio.RadioServer.err;
import static stubs.radio.RadioServer.ok;
import static stubs.radio.RadioServer.text;

import org.w3c.dom.Element;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class SignIn {
	/** Name taken (the reply lists free names), unknown name at login, no name (user_err 1, 2, 5). */
	static final String NAME_TAKEN = "ERR:012", NO_SUCH_USER = "ERR:020", NO_NAME = "ERR:050";

	private final Map<String, String> users = new HashMap<String, String>(); // name -> uid
	private final Map<String, String> devices = new HashMap<String, String>(); // imei|install code -> uid
	private final Map<String, String> sessions = new HashMap<String, String>(); // sid -> uid
	private final Random random = new Random();
	private int lastUid = 200000;

	SignIn(Collection<String> names) {
		for (String name : names) users.put(name.toLowerCase(), String.valueOf(++lastUid));
	}

	synchronized String answer(String k, Element req) {
		String device = text(req, "imei").trim() + "|" + text(req, "ic").trim();
		switch (k) {
		case "prelogin":
		case "preregister":
			// the challenge the client keeps as time and randomNumber
			return ok(el("t", System.currentTimeMillis()) + el("r", String.format("%06d", random.nextInt(1000000))));
		case "addpreregister":
			String uid = devices.get(device);
			if (uid == null) devices.put(device, uid = String.valueOf(++lastUid));
			return ok("<user>" + el("uid", uid) + "</user>");
		case "addregister":
			String name = text(req, "em").trim().toLowerCase();
			if (name.isEmpty()) return err(NO_NAME);
			if (users.containsKey(name)) {
				StringBuilder free = new StringBuilder("<sname>");
				for (int i = 1, n = 0; n < 3; i++) {
					if (!users.containsKey(name + i)) {
						free.append(el("un", name + i));
						n++;
					}
				}
				return "<c><srsh><sc>" + NAME_TAKEN + "</sc></srsh>" + free.append("</sname></c>");
			}
			// the device uid this client got at pre-registration becomes the user's uid
			String own = text(child(req, "srqh"), "uid").trim();
			uid = devices.containsValue(own) && !users.containsValue(own) ? own : String.valueOf(++lastUid);
			users.put(name, uid);
			return ok(el("sid", session(uid)) + el("uid", uid) + "<user>" + el("uid", uid) + "</user>");
		default: // userlogin
			name = text(req, "un").trim().toLowerCase();
			uid = users.get(name);
			if (uid == null) return err(NO_SUCH_USER);
			return ok(el("sid", session(uid)) + el("uid", uid) + el("name", name));
		}
	}

	/** The uid of a session id, or null. */
	synchronized String uidOf(String sid) {
		return sessions.get(sid.trim());
	}

	private String session(String uid) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		return sid;
	}
}
