package unnamed;

/**
 * A window that handles its own closing (WindowCloseAdapter5).
 */
interface AppWindow
{
	/**
	 * The whole response to a close request belongs here.
	 */
	public void handleClose();
}
