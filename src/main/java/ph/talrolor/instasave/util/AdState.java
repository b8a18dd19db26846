package ph.talrolor.instasave.util;

/**
 * Held by the video preview; it carries no state yet.
 */
public class AdState {
}
