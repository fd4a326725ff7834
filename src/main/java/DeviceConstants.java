/**
 * Declares no members, so it holds no constants and no behaviour.
 */
public class DeviceConstants {
}
