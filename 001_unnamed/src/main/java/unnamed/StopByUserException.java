package unnamed;

/*
 * 사용자의 요구에 의해서 정지할 때 exception 처리를 담당하는 class
 */
public class StopByUserException extends DriverNotFoundException 
{
    /**
     * The message is looked up once, when the class loads, so later language changes do not affect
     * it.
     */
    private static final String STOP_BY_USER_MESSAGE = OracleDbBackupEngine.getRes().getMessage("BS_STOP_BY_USER");
    
    public StopByUserException()
    {
        super(STOP_BY_USER_MESSAGE);
    }
}
