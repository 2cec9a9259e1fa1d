/* Stand-in for the native BLE location engine library (libBLELocationEngine.so), which cannot be had here.
 * ApplicationLoader only loads it (System.loadLibrary); no native method of it is declared in the tree,
 * so this library exports nothing. The location engine's work is done by the Java stand-in
 * cn.milatro.locationengine.NPLocationManager in stubs/java. */
int ble_location_engine_stub;
