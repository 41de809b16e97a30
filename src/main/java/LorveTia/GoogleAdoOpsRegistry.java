/*
 * Static registry of defaults and table-name mappings. Loading the class runs the static block
 * once: it sets UseOAuth, registers a DefaultProvider, and maps each upper-case table name to the
 * class that handles it. TABLE_CLASSES is a synchronized Hashtable, and its contents can still be
 * changed through the public final field.
 */
package LorveTia;

import java.util.Hashtable;

public class GoogleAdoOpsRegistry {
  public static final boolean FIRST_FLAG = false;

  public static final boolean SECOND_FLAG = false;

  public static final String DEFAULT_TEXT = "";

  public static final String[] DEFAULT_NAMES = null;

  public static final String[] DEFAULT_VALUES = null;

  /**
   * Keys take the form RSSBUS.GOOGLEADOOPS.<TABLE> and match exactly, upper case included.
   */
  public static final Hashtable<String, Class> TABLE_CLASSES = new Hashtable<>();

  public static final Hashtable<String, Class> EXTRA_TABLE_CLASSES = null;

  public static final StoreSettings SETTINGS = new StoreSettings();

  static {
    SETTINGS.set("UseOAuth=*");

    // Registration is a side effect of class initialization, so it happens when this class is
    // first used.
    ProviderRegistry.register(new DefaultProvider());

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.STOREDPROCEDURES", StoredProceduresCommand.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.CALENDAREVENTS", CalendarEventsCommand.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.CALENDARS", CalendarsConnector.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.CONTACTGROUPS", ContactGroupsOperation.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.CONTACTS", ContactsOperation.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.DIRECTIONS", DirectionsOperation.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.DOCUMENTS", DocsConnector.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.DOCUMENTSACL", DocumentsAclCommand.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.DOWNLOADDOCUMENT", DownloadDocumentCommand.class);
    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.GDRIVE", GoogleDriveResourceOperation.class);
    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.GDRIVEACL", DriveAclCommand.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.GETGEOCODE", AddressComponentMapper.class);
    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.GETDELETEDROWS", GetDeletedRowsAction.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.OAUTH", OAuthCommand.class);

    TABLE_CLASSES.put("RSSBUS.GOOGLEADOOPS.UPLOADDOCUMENT", UploadDocumentCommand.class);
  }
}
