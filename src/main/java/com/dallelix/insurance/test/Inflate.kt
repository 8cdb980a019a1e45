/*
 * Declares an empty singleton object with no members.
 */
package com.dallelix.insurance.test

object Inflate {
}
