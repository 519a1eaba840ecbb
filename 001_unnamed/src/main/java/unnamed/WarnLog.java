package unnamed;

/**
Log for warnings.
*/
public class WarnLog extends LogServerRequest
{

  private final static String logPrefix =
          Constants.LOG_PREFIX +
          "LogWarn." +
          "obc";
  /**
  Constructor.  Passes all arguments to the base log.
  */
  public WarnLog(String oser,
                 String auth,
                 String pwd,
                 String cDir,
                 String dName,
                 AppContext cfg)
  {
    super(oser, auth, pwd, cDir, dName, cfg);
  }

  /**
  Returns the name of the warning log: the log prefix followed by the
  suffix supplied by the base log.
  @return  String; Name of the warning log.
  */
  public final String getServiceName()
  {
    return logPrefix + getNameSuffix();
  }
}
