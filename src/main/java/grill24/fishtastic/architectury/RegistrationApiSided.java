/*
 * Exposes the registration API through one static accessor that Architectury's @ExpectPlatform
 * routes to each loader's own implementation.
 */
package grill24.fishtastic.architectury;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.architectury.forge.RegistrationApiSidedImpl;

public class RegistrationApiSided {
    @ExpectPlatform
    public static IRegistrationApi getInstance() {
        return RegistrationApiSidedImpl.getInstance();
    }
}
