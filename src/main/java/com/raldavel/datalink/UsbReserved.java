/*
 * Declares an empty package-private class with no members.
 */
package com.raldavel.datalink;

class UsbReserved {
}
