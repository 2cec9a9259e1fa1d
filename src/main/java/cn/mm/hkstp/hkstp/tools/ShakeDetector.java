package cn.mm.hkstp.hkstp.tools;

/**
 * Shake detector declared (never built) by BeaconMonitoringReceiver; only its type is used.
 */
public class ShakeDetector {
}
