/*
 * Loads the application data by calling MainController.bootstrap on its own thread. If that
 * throws, it deletes every record store, resets the shared settings and tries once more. A second
 * failure only shows the server error message.
 */
package com.soldetix;

import javax.microedition.rms.RecordStore;

import unnamed.AppSettings;
import unnamed.Messages;
import unnamed.RecordStoreHelper;

/**
 * Only the exception from the first attempt triggers the reset.
 */
final class ReloadThread extends Thread {

	private final MainController controller;

	ReloadThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		try {
			MainController.bootstrap(controller);
		} catch (final Exception e) {

			// clear stored data and try once more
			RecordStoreHelper.deleteStores(RecordStore.listRecordStores());
			MainMIDlet.settings = new AppSettings(); // the stored modtimes went with the stores

			try {
				MainController.bootstrap(controller);
			} catch (final Exception f) {
				controller.showMessage(Messages.getMessage("error.server"));
			}

		}
	}

}
