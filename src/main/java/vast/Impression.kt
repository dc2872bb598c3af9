/*
 * Holds one impression URL, read by VastAd.parse from an entry's "value" field.
 */
package vast

class Impression(val url: String)
