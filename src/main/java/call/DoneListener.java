package call;

/**
 * Work that waits for an event (such as the next login) and runs once it has happened.
 */
public interface DoneListener {
	void onDone();
}
