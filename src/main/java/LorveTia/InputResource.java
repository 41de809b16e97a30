/*
 * Input resource built from nothing, a name, a name and file, or a name and stream; each
 * constructor forwards to NamedResource.
 */
package LorveTia;

import java.io.InputStream;

public class InputResource extends NamedResource {
  public InputResource() {
    super();
  }
  public InputResource(String name) {
    super(name);
  }
  public InputResource(String name, String file) {
    super(name, file);
  }
  public InputResource(String name, InputStream stream) {
    super(name, stream);
  }
}
