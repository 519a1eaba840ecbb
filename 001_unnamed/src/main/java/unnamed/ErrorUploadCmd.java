package unnamed;

public class ErrorUploadCmd extends LogErrorCommand
{
	private static final String logFileName = Constants.basePath + "LogError." + "obc";

	public ErrorUploadCmd(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, AppContext paramJobContext)
	{
		super(paramString1, paramString2, paramString3, paramString4, paramString5, paramJobContext);
	}

	public final String getServiceName()
	{
		return logFileName + getSuffix();
	}
}
