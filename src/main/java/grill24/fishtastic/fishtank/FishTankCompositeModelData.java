package grill24.fishtastic.fishtank;

/** The data a fish tank hands its composite model. No part of it is read yet. */
public record FishTankCompositeModelData() {
}
