package unnamed;

/**
 * Marks its owner as completed when it is notified.
 */
class SessionListener extends ProgressAdapter {
	private final DeltaGenerator owner;

	SessionListener(DeltaGenerator owner) {
		this.owner = owner;
	}

	/**
	 * Any done event marks the owner as completed; the event itself is not looked at.
	 */
	public final void onDeltaEvent(TaskEvent evt) {
		DeltaGenerator.setInterrupted(owner, true);
	}
}
