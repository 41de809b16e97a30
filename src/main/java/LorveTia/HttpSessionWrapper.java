/*
 * Adapts a servlet HttpSession to AttributeStore, exposing attribute names as an array and values
 * as strings.
 */
package LorveTia;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

class HttpSessionWrapper implements AttributeStore {
    private HttpSession session;

    public HttpSessionWrapper(HttpSession session) {
        this.session = session;
    }

    public String[] getAttributeNames() {
        // Enumerates the names twice, first to size the array and then to fill it.
        Enumeration enumeration = this.session.getAttributeNames();
        int cnt = 0;
        while (enumeration.hasMoreElements()) {
            enumeration.nextElement();
            cnt++;
        }
        enumeration = this.session.getAttributeNames();
        String[] ret = new String[cnt];
        int i = 0;
        while (enumeration.hasMoreElements()) {
            ret[i] = (String) enumeration.nextElement();
            i++;
        }
        return ret;
    }

    public String getAttribute(String name) {
        Object attr = this.session.getAttribute(name);
        // Non-string attributes are returned through toString; a missing attribute gives null.
        return attr != null ? attr.toString() : null;
    }

    public void setAttribute(String name, String value) {
        this.session.setAttribute(name, value);
    }
}
