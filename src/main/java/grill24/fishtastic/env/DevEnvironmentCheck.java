package grill24.fishtastic.env;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.env.forge.DevEnvironmentCheckImpl;

public class DevEnvironmentCheck {
	/**
	 * The body only serves compilation; the build swaps in the platform Impl class.
	 */
	@ExpectPlatform
	public static boolean isDevelopmentEnvironment() {
        return DevEnvironmentCheckImpl.isDevelopmentEnvironment();
    }

	/**
	 * True only on the physical client, not on a dedicated server.
	 */
	@ExpectPlatform
	public static boolean isPhysicalClient() {
		return DevEnvironmentCheckImpl.isPhysicalClient();
	}
}
