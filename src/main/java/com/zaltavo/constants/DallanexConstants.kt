package com.zaltavo.constants

/**
 * Constants are grouped in nested interfaces with companion objects, so callers reference them as
 * DallanexConstants.KSReaderType.READER_NONE.
 */
class DallanexConstants {
    interface KSReaderType {
        companion object {
            const val READER_NONE = 0
            const val READER_ELEVATOR = 1
            const val READER_INTERIOR = 2
            const val READER_PERIMETER = 3
            const val READER_OCCUPANCY = 4
            const val READER_GARAGE_ENTRY = 5
            const val READER_GARAGE_EXIT = 6
            const val READER_TRUNSTILE = 7
            const val READER_BATHROOM = 8
            const val READER_STAIRWAY = 9
            const val READER_GARAGE_ENTRY_WITH_LOOP = 10
            const val READER_GARAGE_EXIT_WITH_LOOP = 11
            const val READER_WIRED_BEACON = 12
            const val READER_AUTOMATIC = 13
            const val READER_STORAGE = 14
            const val READER_NON_BLE = 15
            const val READER_APARTMENT = 16
            const val READER_OFFLINE = 17
            const val READER_WIRELESS = 18
        }
    }
    interface KSReaderModeOfOperation {
        companion object {
            const val HANDS_FREE = 0
            const val VKK = 1
            const val WAVE = 2
            const val APP_TAP = 3
            const val App_TAP_WITH_PIN = 4
            const val APP_TAP_BIOMETRIC = 5
            const val REMOTE_UNLOCK = 6
        }
    }

    interface KSReaderUnlockingDistance {
        companion object {
            /**
             * Both distances have the same size and differ only in sign.
             */
            const val UNLOCKING_DISTANCE_FAR = -4
            const val UNLOCKING_DISTANCE_NEAR = 4
        }
    }

    interface KSEnterpriseType {
        companion object {
            const val NONE = 0
            const val ENTERPRISE_RESIDENTIAL = 1
            const val ENTERPRISE_COMMERCIAL = 2
        }
    }

    interface KSBLEReaderZone {
        companion object {
            const val NONE = 0
            const val PRESENCE = 1
            const val FAST_SCAN = 2
            const val SURE_SHOT = 3
            /**
             * No zone uses the value 4.
             */
            const val ACTION = 5
        }
    }

    interface KSPermissionStatusCode {
        companion object {
            /**
             * Zero is neither granted nor denied.
             */
            const val STATUS_GRANTED = 1
            const val STATUS_DENIED = -1
        }
    }

    interface KSInitBLEErrorCode {
        companion object {
            /**
             * These codes overlap the numbers in KSBLEReaderErrorCode, and an unauthorized user is
             * 1 here but 9 there, so a code only has meaning with its group.
             */
            const val UNAUTHORIZED_USER_ERROR = 1 // error code for unauthorized user
            const val PERMISSION_ERROR = 2        // error code for missing permissions
        }
    }

    interface KSBLEReaderType {
        companion object {
            const val BLE_DEVICE_DALLANEX = "DALLANEX"
            const val BLE_DEVICE_ALLEGION = "ALLEGION"
        }
    }

    interface KSGeneratePDFErrorCode {
        companion object {
            /**
             * Success is 1 in this group, not 0 as NONE is elsewhere.
             */
            const val NONE = 1
            const val NO_DATA_AVAILABLE_ERROR = 2
            const val FILE_ERROR = 3

            @Deprecated(
                """As with 2.5 version; this error constant is deprecated as logs pdf file
          generates in app internal memory."""
            )
            val EXTERNAL_STORAGE_UNAVAILABLE_ERROR = 4

            @Deprecated(
                """As with 2.5 version; this error constant is deprecated as logs pdf file
          generates in app internal memory."""
            )
            val WRITE_EXTERNAL_STORAGE_PERMISSION_ERROR = 5
        }
    }

    interface KSBLEReaderErrorCode {
        companion object {
            /**
             * Declaration order does not follow value order, because 3 is listed after 5, so match
             * by value.
             */
            const val NONE = 0
            const val DEVICE_BLUETOOTH_OFF = 1                 // error code for device bluetooth off
            const val DEVICE_LOCATION_OFF = 2                  // error code for device location off
            const val RESTART_PROCESS_ON_SCANNING_FAILED = 4   // if there is a scanning failed error, this error may occur
            const val RESTART_PROCESS_ON_GATT_CONNECTION_FAILED = 5    // if there is a gatt connection error
            const val DEVICE_BLUETOOTH_LOCATION_OFF = 3        // error code for device bluetooth and location service off
            const val BLE_HEARTBEAT_ERROR = 6                  // error code for heartbeat update fail
            const val BLE_READER_NOT_IN_RANGE_ERROR = 7        // error code for reader not in range
            const val BLE_ALLEGION_UNLOCK_ERROR = 8            // error code for BLE allegion device and unlock errors
            const val UNAUTHORIZED_USER_ERROR = 9              // error code for unauthorized user
            const val BLE_PERMISSION_ERROR = 10                // error code for BLE permissions
            const val BLE_DEVICE_UNLOCKING_FAILED = 11         // error code for BLE device unlock fail
            const val BLE_BLUETOOTH_USAGE_NOT_AUTHORIZED_ERROR = 12
        }
    }

    interface KSWorkingDays {
        companion object {
            /**
             * Each day is a single bit, so days combine with OR into one mask, for example MONDAY
             * or FRIDAY gives 0x0011, which is 17.
             */
            const val MONDAY = 0x0001    // 1 << 0
            const val TUESDAY = 0x0002   // 1 << 1
            const val WEDNESDAY = 0x0004 // 1 << 2
            const val THURSDAY = 0x0008  // 1 << 3
            const val FRIDAY = 0x0010    // 1 << 4
            const val SATURDAY = 0x0020  // 1 << 5
            const val SUNDAY = 0x0040    // 1 << 6
        }
    }

    interface KSModeOfOperations {
        companion object {
            /**
             * Single-bit flags, so modes combine with OR and are tested with AND.
             */
            const val HANDS_FREE_MODE = 0x0001                          // 1 << 0
            const val LOW_POWER_MODE = 0x0002                           // 1 << 1
            const val FOREGROUND_MODE = 0x0004                          // 1 << 2
        }
    }
}
