/*
 * Copies one server-sent setting onto the client. The packet names a setting and carries both a
 * boolean and an int, and apply reads only the one that setting uses. Most settings go to
 * FishtasticClientConfig, while interior light and borderless glass go straight to their renderer
 * classes.
 */
package grill24.fishtastic.client;

import grill24.fishtastic.client.ambient.ClientAmbientFish;
import grill24.fishtastic.client.renderer.TankGlassDisplay;
import grill24.fishtastic.client.renderer.TankInteriorLight;
import grill24.fishtastic.network.ClientSettingSyncPacket;

/**
 * Applies one {@link ClientSettingSyncPacket} received from the server to the client
 * settings.
 */
public final class ClientSettingApplier {
    private ClientSettingApplier() {
    }

    public static void apply(ClientSettingSyncPacket packet) {
        // Both fields are read up front, and each case below uses only one of them.
        boolean on = packet.enabled();
        int value = packet.value();
        // The switch has no default branch, so a setting without a case here changes nothing.
        switch (packet.setting()) {
            case NOTIFICATION_VOLUME -> FishtasticClientConfig.setNotificationVolume(value);
            case REDUCED_EFFECTS -> FishtasticClientConfig.setReducedCelebrationEffects(on);
            case TANK_WATER_FILL -> FishtasticClientConfig.setTankWaterFillEnabled(on);
            case TANK_INTERIOR_LIGHT -> TankInteriorLight.set(value);
            case TANK_BORDERLESS_GLASS -> TankGlassDisplay.set(on);
            case AMBIENT_ENABLED -> {
                FishtasticClientConfig.setAmbientFishEnabled(on);
                // Ambient fish are notified only after the config is written, so the new value is
                // already stored when settingsChanged runs.
                ClientAmbientFish.settingsChanged();
            }
            case AMBIENT_DENSITY -> {
                FishtasticClientConfig.setAmbientFishDensity(value);
                ClientAmbientFish.settingsChanged();
            }
            case SCHOOLS_VISIBLE -> FishtasticClientConfig.setFishSchoolsVisible(on);
            case SCHOOL_ARRIVALS -> FishtasticClientConfig.setFishSchoolArrivalsShown(on);
            case HIDE_OTHER_COMPANIONS -> FishtasticClientConfig.setHideOtherCompanions(on);
            case HIDE_OWN_COMPANION ->
                    FishtasticClientConfig.setHideOwnCompanionFirstPerson(on);
        }
    }
}
