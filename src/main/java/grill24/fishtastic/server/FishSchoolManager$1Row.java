package grill24.fishtastic.server;

/** One row: its start, distance and text. */
record Row(long start, double distance, String text) {}
