/*
 * Implements the barcode scanner factory interface, which declares no members to supply.
 */
package com.pritelor.core.barcode

class GenericBarcodeScannerFactory : BarcodeScannerFactory
