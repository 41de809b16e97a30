package LorveTia;

/**
 * Runs the download that the Operation input names (googledriveDownloadFile) and pushes its result.
 */
public class DownloadDocumentCommand implements Operation, RowReceiver
{
	protected ExecutionContext context;
	protected Operation operation;

	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Download a file from Google Drive.'>");
		sb.append("<input name='Operation'       desc='The operation to run.' values='googledriveDownloadFile' />");
		sb.append("<input name='*'               desc='The inputs of the operation.' />");
		sb.append("<output name='*'              desc='The outputs of the operation.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	/**
	 * Only googledriveDownloadFile is accepted, in any letter case. A missing Operation becomes ""
	 * and is rejected.
	 */
	public void execute(ExecutionContext ctx) throws OperationException
	{
		this.context = ctx;
		SettingsStore settings = ctx.getInputs();
		// The connection settings are applied to the inputs before they are handed to the
		// download.
		ConnectionHelper.configure(ctx, settings);

		String name = StringUtils.valueOrDefault(ctx.getInput("Operation"), "");
		if (name.equalsIgnoreCase("googledriveDownloadFile"))
		{
			this.operation = new DriveFileDownloadAction();
		}
		else
		{
			throw ErrorMessages.createException("GDriveException", "The operation {0} is not supported by DownloadDocument.", name);
		}
		ctx.dispatch(this.operation, settings, this);
	}

	public void processResult(SettingsStore row) throws OperationException
	{
		// Each result row ends the context. The row itself is passed through unchanged.
		context.finish();
	}
}
