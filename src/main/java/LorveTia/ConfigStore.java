package LorveTia;

/**
 * A component's text settings: the charset mode (0, or 1 for Japanese) and the charset name,
 * empty for the default one.
 */
class ConfigStore {

   private int mode;
   private String charsetName = "";

   ConfigStore(boolean japanese) {
      mode = japanese ? 1 : 0;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public int getMode() {
      return mode;
   }

   public void setCharsetName(String charsetName) {
      // A null charset name is stored as empty, so getCharsetName never returns null.
      this.charsetName = charsetName == null ? "" : charsetName;
   }

   public String getCharsetName() {
      return charsetName;
   }
}
