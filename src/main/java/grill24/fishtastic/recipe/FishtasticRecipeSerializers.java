package grill24.fishtastic.recipe;

/** The mod's recipe serializers; none is named by the mod yet, so none is registered. */
public final class FishtasticRecipeSerializers {
    private FishtasticRecipeSerializers() {
    }

    /**
     * Does nothing, because there is no serializer to register.
     */
    public static void registerRecipeSerializers() {
    }
}
