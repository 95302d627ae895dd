/*
 * Declares a memberless class whose private constructor blocks all outside instantiation.
 */
package com.brabevel

class EmptyHolderG private constructor()
