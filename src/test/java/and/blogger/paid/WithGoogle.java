package and.blogger.paid;

import org.junit.After;
import org.junit.Before;

import stubs.GoogleServices;

/**
 * Tests that reach Google: each starts a new, empty replacement from stubs/.
 */
abstract class WithGoogle {

	protected GoogleServices google;

	@Before
	public void startGoogle() throws Exception {
		google = GoogleServices.start();
	}

	@After
	public void stopGoogle() {
		google.stop();
	}
}
