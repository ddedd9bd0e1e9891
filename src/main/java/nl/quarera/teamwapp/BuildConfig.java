package nl.quarera.teamwapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
