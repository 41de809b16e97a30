package LorveTia;

/**
 * Runs the upload that the Operation input names and pushes its result: googledriveUploadFile
 * adds a file, googledriveUpdateResource changes the file Id.
 */
public class UploadDocumentCommand implements Operation, RowReceiver
{
	/**
	 * Set by execute(), which must run before processResult() uses it.
	 */
	protected ExecutionContext context;
	protected Operation operation;

	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		// '*' stands for any input or output besides Operation.
		sb.append("<rsb:info                     desc='Upload a file to Google Drive, or update one.'>");
		sb.append("<input name='Operation'       desc='The operation to run.' values='googledriveUploadFile,googledriveUpdateResource' />");
		sb.append("<input name='*'               desc='The inputs of the operation.' />");
		sb.append("<output name='*'              desc='The outputs of the operation.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void execute(ExecutionContext ctx) throws OperationException
	{
		this.context = ctx;
		SettingsStore settings = ctx.getInputs();
		ConnectionHelper.configure(ctx, settings);

		// The script declares BASE64 as the default Encoding, and Parents as a semicolon
		// separated list.
		if (StringUtils.isEmpty(settings.get("Encoding")))
		{
			settings.set("Encoding", "BASE64");
		}
		XmlFieldUtils.splitMultiValued(settings, new String[] {"Parents"}, new String[] {"Parents"});

		// A missing Operation becomes "". That matches neither name and leads to the error below.
		String name = StringUtils.valueOrDefault(ctx.getInput("Operation"), "");
		// Operation names match without regard to case.
		if (name.equalsIgnoreCase("googledriveUploadFile"))
		{
			this.operation = new DriveFileUploadAction();
		}
		else if (name.equalsIgnoreCase("googledriveUpdateResource"))
		{
			this.operation = new GoogleDriveUpdateResource();
		}
		else
		{
			throw ErrorMessages.createException("GDriveException", "The operation {0} is not supported by UploadDocument.", name);
		}
		// The operation gets the settings with the defaults filled in, and this object receives
		// its rows.
		ctx.dispatch(this.operation, settings, this);
	}

	public void processResult(SettingsStore row) throws OperationException
	{
		// Each result row finishes the context; the row's values are not read here.
		context.finish();
	}
}
