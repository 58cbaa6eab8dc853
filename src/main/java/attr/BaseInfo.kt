/*
 * Holds one label/value row, such as an attribute name and text.
 */
package attr

data class BaseInfo(val attriName: String, val attriValue: String)
