package LorveTia;

import java.io.IOException;

/**
 * Service looked up from the execution context under the name "language.service".
 */
public interface LanguageService {

    void writeFile(String content)
            throws IOException;

    void updateCalendar(String color, String sourceValueType, String valueY)
            throws ConnectorException2;

    String invokeMethod(String methodName, String[] arguments, String[] argumentTypes)
            throws ConnectorException2;

    String invokeWithRecord(String methodName, SettingsStore record, String[] arguments)
            throws ConnectorException2;

    String invokeWithText(String methodName, String text, String[] arguments)
            throws ConnectorException2;

    /**
     * May return null; callers check before reading from the result.
     */
    SettingsStore getRecord(String name)
            throws ConnectorException2;

    void putRecord(String name, SettingsStore record)
            throws ConnectorException2;
}
