/*
 * Maps field names given as a spec onto the tokens of a value line, keeping the file name, time
 * and size found there. Both strings split on spaces and semicolons, and setSpec must supply the
 * names before parseValues pairs tokens with them by position.
 */
package LorveTia;

import java.util.StringTokenizer;
import java.util.Vector;

class FileMetadata
{
  private String[] tokens = null;
  private String spec = null;

  private boolean flagged = false;
  private long size = 0L;
  private String time = "";
  private String name = "";

  FileMetadata(String spec) {
    setSpec(spec);
  }

  public String getSpec() {
    return this.spec;
  }

  public void setSpec(String value) {
    Vector words = new Vector();

    StringTokenizer tok = new StringTokenizer(value, " ;");
    while (tok.hasMoreTokens()) {
      words.add(tok.nextToken().trim());
    }

    this.tokens = (String[]) words.toArray(new String[0]);
    this.spec = value;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public long getSize() {
    return this.size;
  }

  public String getTime() {
    return this.time;
  }

  public String getName() {
    return this.name;
  }

  public void parseValues(String value)
  {
    StringTokenizer tok = new StringTokenizer(value, " ;");
    // Pairing stops at the shorter list; for spec "filetime filetime filesize filename" and values
    // "a b 512 x.txt", time becomes "a b", size 512 and name x.txt, while unknown keys just
    // consume their token.
    for (int i = 0; (i < this.tokens.length) && (tok.hasMoreTokens()); i++) {
      String val = tok.nextToken();
      String key = this.tokens[i];

      if (key.equalsIgnoreCase("filename")) {
        this.name = val;
      } else if (key.equalsIgnoreCase("filetime")) {
        // Time is appended rather than replaced, so it also grows across repeated calls.
        if (this.time.length() > 0) this.time += " ";
        this.time += val;
      } else if (key.equalsIgnoreCase("filesize"))
      {
        this.size = Long.parseLong(val);
      }
    }
  }
}
