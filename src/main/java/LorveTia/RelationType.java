/*
 * Set of relation-type values with a fallback for custom ones. Fourteen shared constants cover the
 * known values. fromString maps text to one of them, ignoring case, and turns any other text into
 * a new instance flagged custom that keeps the caller's spelling. getValue and getText return the
 * same stored string.
 */
package LorveTia;

// 
// This is the relation type enumeration type.
// 
class RelationType {

  private String value = "";

  /**
   * This is true only for instances that fromString creates from unrecognized text, since the
   * constructors are private and only that method passes true.
   */
  private boolean custom = false;

  private RelationType(String value) {
    this.value = value;
  }

  private RelationType(String value, boolean custom) {
    this.value = value;
    this.custom = custom;
  }

  public String getValue() {
    return value;
  }

  public boolean isCustom() {
    return custom;
  }

  /**
   * Both sides are lowercased before comparing, so "Domestic-Partner" returns DOMESTIC_PARTNER.
   * Known values always return the shared constant, so == works for them. Each unrecognized text
   * gets a fresh instance, so == does not work for custom results. Null text throws a
   * NullPointerException at toLowerCase.
   */
  public static RelationType fromString(String text) throws ConnectorRuntimeException {
    // The unlowered input is kept so that a custom value keeps its case, for example "Cousin"
    // stays "Cousin".
    String original = text;
    text = text.toLowerCase();
    // Each nesting level tests one constant, in declaration order. A match returns that constant
    // from the else branch, and only text that matches none of them reaches the innermost custom
    // return.
    if (!ASSISTANT.getValue().toLowerCase().equals(text) && !ASSISTANT.getText().toLowerCase().equals(text)) {
      if (!BROTHER.getValue().toLowerCase().equals(text) && !BROTHER.getText().toLowerCase().equals(text)) {
        if (!CHILD.getValue().toLowerCase().equals(text) && !CHILD.getText().toLowerCase().equals(text)) {
          if (!DOMESTIC_PARTNER.getValue().toLowerCase().equals(text) && !DOMESTIC_PARTNER.getText().toLowerCase().equals(text)) {
            if (!FATHER.getValue().toLowerCase().equals(text) && !FATHER.getText().toLowerCase().equals(text)) {
              if (!FRIEND.getValue().toLowerCase().equals(text) && !FRIEND.getText().toLowerCase().equals(text)) {
                if (!MANAGER.getValue().toLowerCase().equals(text) && !MANAGER.getText().toLowerCase().equals(text)) {
                  if (!MOTHER.getValue().toLowerCase().equals(text) && !MOTHER.getText().toLowerCase().equals(text)) {
                    if (!PARENT.getValue().toLowerCase().equals(text) && !PARENT.getText().toLowerCase().equals(text)) {
                      if (!PARTNER.getValue().toLowerCase().equals(text) && !PARTNER.getText().toLowerCase().equals(text)) {
                        if (!REFERRED_BY.getValue().toLowerCase().equals(text) && !REFERRED_BY.getText().toLowerCase().equals(text)) {
                          if (!RELATIVE.getValue().toLowerCase().equals(text) && !RELATIVE.getText().toLowerCase().equals(text)) {
                            if (!SISTER.getValue().toLowerCase().equals(text) && !SISTER.getText().toLowerCase().equals(text)) {
                              if (!SPOUSE.getValue().toLowerCase().equals(text) && !SPOUSE.getText().toLowerCase().equals(text)) {
                                // The custom instance holds the original, unlowered text.
                                return new RelationType(original, true);
                              } else {
                                return SPOUSE;
                              }
                            } else {
                              return SISTER;
                            }
                          } else {
                            return RELATIVE;
                          }
                        } else {
                          return REFERRED_BY;
                        }
                      } else {
                        return PARTNER;
                      }
                    } else {
                      return PARENT;
                    }
                  } else {
                    return MOTHER;
                  }
                } else {
                  return MANAGER;
                }
              } else {
                return FRIEND;
              }
            } else {
              return FATHER;
            }
          } else {
            return DOMESTIC_PARTNER;
          }
        } else {
          return CHILD;
        }
      } else {
        return BROTHER;
      }
    } else {
      return ASSISTANT;
    }
  }


  /**
   * This returns the same field as getValue, and fromString compares against both.
   */
  public String getText() {
    return value;
  }

  // 
  // Holds the values of the enumeration.
  // 
  public static final RelationType ASSISTANT = new RelationType("assistant");

  public static final RelationType BROTHER = new RelationType("brother");

  public static final RelationType CHILD = new RelationType("child");

  /**
   * Hyphenated values such as domestic-partner and referred-by match only with the hyphen, because
   * fromString does no normalization other than lowercasing.
   */
  public static final RelationType DOMESTIC_PARTNER = new RelationType("domestic-partner");

  public static final RelationType FATHER = new RelationType("father");

  public static final RelationType FRIEND = new RelationType("friend");

  public static final RelationType MANAGER = new RelationType("manager");

  public static final RelationType MOTHER = new RelationType("mother");

  public static final RelationType PARENT = new RelationType("parent");

  public static final RelationType PARTNER = new RelationType("partner");

  public static final RelationType REFERRED_BY = new RelationType("referred-by");

  public static final RelationType RELATIVE = new RelationType("relative");

  public static final RelationType SISTER = new RelationType("sister");

  public static final RelationType SPOUSE = new RelationType("spouse");


}
