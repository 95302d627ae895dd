/*
 * Declares UtilityHolder2, a class with a private constructor and no members.
 */
package com.brabevel

internal class UtilityHolder2 private constructor()
