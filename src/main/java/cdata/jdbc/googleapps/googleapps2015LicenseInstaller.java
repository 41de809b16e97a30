package cdata.jdbc.googleapps;

import LorveTia.LicenseManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.nio.file.Files;

/**
 * Installs a licence on this machine, asking its questions on standard output and reading the
 * answers from the response reader.
 */
public class googleapps2015LicenseInstaller {
    private BufferedReader responseReader;

    /**
     * Must be called before install, or ask fails on the null reader.
     */
    public void setResponseReader(Reader reader) {
        responseReader = new BufferedReader(reader);
    }

    /**
     * A blank answer, or end of input, stops the install with an exception naming the question.
     * Answers come back trimmed.
     */
    private String ask(String question) throws Exception {
        System.out.print(question + ": ");
        System.out.flush();
        String answer = responseReader.readLine();
        if (answer == null || answer.trim().length() == 0) {
            throw new Exception("No " + question.toLowerCase() + " was entered.");
        }
        return answer.trim();
    }

    /**
     * The key is checked against this machine's node id before anything is stored; a key that
     * does not validate is refused.
     */
    public void install() throws Exception {
        System.out.println("Installing a license for Acme JDBC Driver For Google Apps 2015 on node " + LicenseManager.LIC_GETNODEID() + ".");
        // Name and email must be given, but their answers are not kept. Only the key is used.
        ask("Name");
        ask("Email");
        String key = ask("Product key");
        int[] info = new int[1];
        LicenseManager.checkRuntimeKey(13, getClass(), key, info);
        if (info[0] <= 0) {
            throw new Exception("The product key " + key + " is not valid for this product on this machine. No license was installed.");
        }
        // Writes the key as UTF-8 and replaces any licence file already there.
        Files.write(LicenseManager.licenseFile().toPath(), key.getBytes("UTF-8"));
        System.out.println("The license was installed.");
    }
}
