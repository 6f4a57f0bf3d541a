// Stand-in for the world.snacks.hub ad SDK (OnJsonCallBackListner): the real SDK is not served
// here, and this build shows no ads.
package world.snacks.hub;

/**
 * Told when the ad settings are ready; the stand-in has none to load, so it tells at once.
 */
public interface OnJsonCallBackListner {
    void OnJsonDone();
}
