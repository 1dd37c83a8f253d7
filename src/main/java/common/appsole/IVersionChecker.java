package common.appsole;

/**
 * Checks at start-up whether the product is running or already installed.
 */
public interface IVersionChecker {

	/** Takes the DisposeData of the run. */
	void init(Object disposeData);

	/**
	 * Returns nothing; the outcome is handled inside the implementation.
	 */
	void doVesionChecker();
}
