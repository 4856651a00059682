package co.valriria;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
