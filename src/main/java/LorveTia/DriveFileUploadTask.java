package LorveTia;

public class DriveFileUploadTask extends Task
{
    /**
     * Carries no state or behaviour of its own beyond Task.
     */
    public DriveFileUploadTask() {
    }
}
