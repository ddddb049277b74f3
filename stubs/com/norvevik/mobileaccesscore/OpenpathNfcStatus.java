// Working replacement of the mobile access core's NFC status type (NfcSupport.getStatus); nothing reads it yet.
package com.norvevik.mobileaccesscore;

final class OpenpathNfcStatus {
}
