package common.system;

/**
 * Ends the run.
 */
public class Housekeeper {

	private static final Housekeeper INSTANCE = new Housekeeper();

	public static Housekeeper getInstance() {
		return INSTANCE;
	}

	/** Ends the JVM with the given code. */
	public void shutDown(int code) {
		// Never returns normally; shutdown hooks still run.
		System.exit(code);
	}
}
