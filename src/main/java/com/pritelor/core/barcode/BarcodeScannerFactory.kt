package com.pritelor.core.barcode

/**
 * Makes the barcode scanner of the app.
 */
interface BarcodeScannerFactory
