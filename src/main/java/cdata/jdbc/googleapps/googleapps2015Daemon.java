/*
 * Daemon subclass that settles its licensed flag before the base class start runs.
 */
package cdata.jdbc.googleapps;

import LorveTia.LicenseManager;
import LorveTia.LicenseTypes;
import LorveTia.Daemon;

public class googleapps2015Daemon extends Daemon {
    @Override
    public void start () throws Exception {
      // infoArr[0] starts at 0, so the fallback checkLicense path runs unless checkRuntimeKey
      // writes a positive value into it.
      int[] infoArr = new int[1];
      LicenseManager.checkRuntimeKey(13, getClass(), (String)null, infoArr);

      String nodeInfo = LicenseTypes.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());

      if (infoArr[0] > 0)
        this.licensed = true;
      else {
        checkLicense(nodeInfo, "Acme JDBC Driver For Google Apps 2015");
      }
      super.start();
    }
}
