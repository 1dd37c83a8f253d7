/*
 * Constructs GUIDisposer, and any exception it throws is printed, logged and ends the process with
 * status -1.
 */
package emo.inl.eioxpack.dispose;

import common.util.Log;

/**
 * Starts the setup wizard.
 */
public class Disposer {

	public static void main(String[] args) {
		try {
			new GUIDisposer();
		} catch (Exception e) {
			e.printStackTrace();
			Log.writelog(e);
			System.exit(-1);
		}
	}
}
