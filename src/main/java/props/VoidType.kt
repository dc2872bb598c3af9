/*
 * Type derived from Marker that declares no members of its own.
 */
package props

interface VoidType: Marker
