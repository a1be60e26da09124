/*
 * Holds the player's client settings in one shared, lazily loaded `Values` object that every
 * getter and setter reaches through `values()`. The first access reads `fishtastic-client.json`
 * from the platform config directory. Defaults stand when the file is missing, unreadable,
 * malformed or holds JSON `null`. Each setter changes the one field in memory and then rewrites
 * the whole file with `save()`, so the file always mirrors every current setting rather than only
 * the one just changed.
 */
package grill24.fishtastic.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.injectables.annotations.ExpectPlatform;

import grill24.fishtastic.Fishtastic;
import grill24.fishtastic.client.forge.FishtasticClientConfigImpl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The player's own settings, kept in {@code fishtastic-client.json} in the config folder: read on first
 * use, written on every change.
 */
public final class FishtasticClientConfig {
    /**
     * Pretty printing puts one setting per line in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The settings and their defaults, as saved. */
    private static final class Values {
        /**
         * Gson builds `Values` through its no-argument constructor, so any key missing from the
         * file keeps the initializer default written here.
         */
        int notificationVolume = 100;
        boolean reducedCelebrationEffects;
        boolean tankWaterFill = true;
        boolean tankBorderlessGlass;
        boolean ambientFishEnabled = true;
        int ambientFishDensity = 100;
        boolean fishSchoolsVisible = true;
        boolean fishSchoolArrivalsShown = true;
        boolean hideOtherCompanions;
        boolean hideOwnCompanionFirstPerson;
        boolean encyclopediaPortraitAnimations = true;
        boolean showInventoryTab = true;
    }

    /**
     * Null until the first `values()` call; from then on it always holds an object, either the one
     * read from the file or the defaults.
     */
    private static Values values;

    private FishtasticClientConfig() {
    }

    /**
     * Resolved anew on each call, so it follows whatever directory `getConfigDirectory()` returns
     * at that moment.
     */
    private static Path file() {
        return getConfigDirectory().resolve("fishtastic-client.json");
    }

    /**
     * Loads at most once. If the file is absent, fresh defaults stay. If the file holds the text
     * `null`, `fromJson` returns null and the defaults are kept instead.
     */
    private static Values values() {
        if (values == null) {
            values = new Values();
            try {
                if (Files.exists(file())) {
                    Values read = GSON.fromJson(Files.readString(file()), Values.class);
                    if (read != null) {
                        values = read;
                    }
                }
            } catch (IOException | JsonParseException e) {
                // `values` already holds fresh defaults at this point, so the read is not retried
                // later. The next setter then overwrites the bad file with those defaults plus its
                // own change.
                Fishtastic.LOGGER.error("Couldn't read {}, using the defaults: {}", file(), e.getMessage());
            }
        }
        return values;
    }

    /**
     * Writes all settings, not just the changed one. A failed write is only logged, and the
     * in-memory value keeps the change for the rest of the session.
     */
    private static void save() {
        try {
            // The directory is created first so the first save on a fresh install does not fail on
            // a missing folder.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(values()));
        } catch (IOException e) {
            Fishtastic.LOGGER.error("Couldn't write {}: {}", file(), e.getMessage());
        }
    }

    /**
     * The volume is stored as given, with no range check.
     */
    public static void setNotificationVolume(int volume) {
        values().notificationVolume = volume;
        save();
    }

    public static boolean isReducedCelebrationEffects() {
        return values().reducedCelebrationEffects;
    }

    public static void setReducedCelebrationEffects(boolean on) {
        values().reducedCelebrationEffects = on;
        save();
    }

    public static void setTankWaterFillEnabled(boolean on) {
        values().tankWaterFill = on;
        save();
    }

    public static boolean isTankBorderlessGlass() {
        return values().tankBorderlessGlass;
    }

    public static void setTankBorderlessGlass(boolean on) {
        values().tankBorderlessGlass = on;
        save();
    }

    public static boolean isAmbientFishEnabled() {
        return values().ambientFishEnabled;
    }

    public static void setAmbientFishEnabled(boolean on) {
        values().ambientFishEnabled = on;
        save();
    }

    public static int getAmbientFishDensity() {
        return values().ambientFishDensity;
    }

    public static void setAmbientFishDensity(int density) {
        values().ambientFishDensity = density;
        save();
    }

    public static boolean isFishSchoolsVisible() {
        return values().fishSchoolsVisible;
    }

    public static void setFishSchoolsVisible(boolean on) {
        values().fishSchoolsVisible = on;
        save();
    }

    public static boolean isFishSchoolArrivalsShown() {
        return values().fishSchoolArrivalsShown;
    }

    public static void setFishSchoolArrivalsShown(boolean on) {
        values().fishSchoolArrivalsShown = on;
        save();
    }

    public static boolean isHideOtherCompanions() {
        return values().hideOtherCompanions;
    }

    public static void setHideOtherCompanions(boolean on) {
        values().hideOtherCompanions = on;
        save();
    }

    public static boolean isHideOwnCompanionFirstPerson() {
        return values().hideOwnCompanionFirstPerson;
    }

    public static void setHideOwnCompanionFirstPerson(boolean on) {
        values().hideOwnCompanionFirstPerson = on;
        save();
    }

    public static boolean isEncyclopediaPortraitAnimations() {
        return values().encyclopediaPortraitAnimations;
    }

    public static boolean showInventoryTab() {
        return values().showInventoryTab;
    }

    @ExpectPlatform
    public static Path getConfigDirectory() {
        return FishtasticClientConfigImpl.getConfigDirectory();
    }
}
