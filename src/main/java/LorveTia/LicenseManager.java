package LorveTia;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The product's licence checks. A key is bound to a product and to this machine's node id. No
 * key has been issued for this build, so no key validates and every check refuses.
 */
public class LicenseManager {

    /**
     * The file where a licence installed on this machine is kept.
     */
    public static File licenseFile() {
        return new File(System.getProperty("user.home"), ".googleapps2015.lic");
    }

    /**
     * The node id: a digest of this machine's host name, system and network hardware addresses,
     * the same on every run.
     */
    public static String LIC_GETNODEID() {
        // The digest's input is the system name and architecture, then the host name, then the
        // sorted hardware addresses.
        StringBuffer sb = new StringBuffer(System.getProperty("os.name") + "/" + System.getProperty("os.arch"));
        try {
            sb.append("/").append(InetAddress.getLocalHost().getHostName());
        } catch (Exception ex) {
        }
        // A sorted set, so the order of the interfaces does not change the id.
        TreeSet macs = new TreeSet();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Loopback interfaces and interfaces without a hardware address are left out.
                if (mac != null && !ni.isLoopback()) macs.add(toHex(mac));
            }
        } catch (Exception ex) {
        }
        sb.append(macs);
        try {
            String hex = toHex(MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes("UTF-8")));
            // The first 8 bytes of the SHA-256 digest, as 16 hex digits in four groups, such as
            // 1A2B-3C4D-5E6F-7081.
            return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16);
        } catch (Exception ex) {
            throw new CodedException(ex);
        }
    }

    private static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    /**
     * The key installed on this machine, or "" when there is none.
     */
    public static String GetMachineKey() {
        try {
            // A missing or unreadable file gives "".
            return new String(Files.readAllBytes(licenseFile().toPath()), "UTF-8").trim();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Whether the key is one issued for the product on this node. None has been issued.
     */
    static boolean isValidKey(int product, String key) {
        // Always false, whatever the product or key.
        return false;
    }

    /**
     * Returns the machine's key when it is valid for the product, else null; info[0] is 1 for a
     * valid key and 0 otherwise.
     */
    public static String checkMachineKey(int product, Class cls, int[] info) {
        String key = GetMachineKey();
        // info needs at least one element. info[0] is set before the result is returned.
        info[0] = isValidKey(product, key) ? 1 : 0;
        return info[0] > 0 ? key : null;
    }

    /**
     * Checks a runtime key, or the machine's key when none is given; info[0] is 1 for a valid key
     * and 0 otherwise.
     */
    public static void checkRuntimeKey(int product, Class cls, String rtk, int[] info) {
        // A null or empty runtime key falls back to the installed key.
        if (rtk == null || rtk.length() == 0) {
            checkMachineKey(product, cls, info);
        } else {
            info[0] = isValidKey(product, rtk) ? 1 : 0;
        }
    }
}
