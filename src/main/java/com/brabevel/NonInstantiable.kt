/*
 * Declares a class that outside code cannot construct, since its constructor is private.
 */
package com.brabevel

class NonInstantiable private constructor()
