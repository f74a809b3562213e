/**
 * Sound back-end for "samsung". The handset sound API is not present here, so the sounds go
 * through MMAPI as in SoundBackendZero.
 */
public class SoundBackendTwo extends SoundBackendZero {
}
