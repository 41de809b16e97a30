package LorveTia;

public class DriveFileUploadTask extends TaskBase
{
    /**
     * Carries no state or behaviour of its own beyond TaskBase.
     */
    public DriveFileUploadTask() {
    }
}
