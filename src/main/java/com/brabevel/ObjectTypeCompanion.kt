/*
 * Declares an empty internal singleton object with no members or state.
 */
package com.brabevel

internal object ObjectTypeCompanion {


}
