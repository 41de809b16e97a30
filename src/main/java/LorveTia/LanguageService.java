/*
 * Declares a language service: file writing, a calendar update, named method calls with argument
 * arrays, a record or text, and named SettingsStore records read and stored; CalendarEventsCommand
 * obtains one from the context and reads its _where record.
 */
package LorveTia;

import java.io.IOException;

public interface LanguageService {

    void writeFile(String content)
            throws IOException;

    void updateCalendar(String color, String sourceValueType, String valueY)
            throws OperationException;

    String invokeMethod(String methodName, String[] arguments, String[] argumentTypes)
            throws OperationException;

    String invokeWithRecord(String methodName, SettingsStore record, String[] arguments)
            throws OperationException;

    String invokeWithText(String methodName, String text, String[] arguments)
            throws OperationException;

    SettingsStore getRecord(String name)
            throws OperationException;

    void putRecord(String name, SettingsStore record)
            throws OperationException;
}
