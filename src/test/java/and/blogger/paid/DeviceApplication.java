/*
 * Subclasses the real application only to replace onTerminate with a method that does nothing.
 */
package and.blogger.paid;

/**
 * The app's application as a device runs it: a device never calls onTerminate, but Robolectric
 * does after every test, which would shut the static communicator pool for the tests after it.
 */
public class DeviceApplication extends BloggerDroidApplication {

	@Override
	public void onTerminate() {
	}
}
