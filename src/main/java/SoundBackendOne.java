/**
 * Sound back-end for "sprint". The handset sound API is not present here, so the sounds go
 * through MMAPI as in SoundBackendZero.
 */
public class SoundBackendOne extends SoundBackendZero {
}
