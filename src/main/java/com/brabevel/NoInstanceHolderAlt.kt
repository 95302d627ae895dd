/*
 * Declares an empty class whose private constructor blocks outside instantiation.
 */
package com.brabevel

class NoInstanceHolderAlt private constructor()
