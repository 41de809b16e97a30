package LorveTia;

import java.util.Hashtable;

/**
 * The provider's settings, each set as "Name=Value"; names are matched without regard to case.
 */
public class StoreSettings {
	private Hashtable<String, String> settings = new Hashtable<String, String>();

	public void set(String setting) {
		int eq = setting.indexOf('=');
		// Names are trimmed and lowercased, values trimmed: " Timeout = 30 " stores timeout as
		// "30". With no '=', the name gets "".
		settings.put(setting.substring(0, eq < 0 ? setting.length() : eq).trim().toLowerCase(), eq < 0 ? "" : setting.substring(eq + 1).trim());
	}

	public void set(String name, String value) {
		// Nothing is trimmed here, and a null value makes Hashtable throw NullPointerException.
		settings.put(name.toLowerCase(), value);
	}

	public String[] getNames() {
		return settings.keySet().toArray(new String[0]);
	}

	public String get(String name) {
		// Gives null for a setting never set; getBoolean passes false as the default.
		return settings.get(name.toLowerCase());
	}

	public boolean getBoolean(String name) {
		return StringUtils.toBoolean(get(name), false);
	}
}
