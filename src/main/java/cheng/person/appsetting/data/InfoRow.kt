package cheng.person.appsetting.data

/**
 * One row of the app info screen: a label and its value.
 */
class InfoRow {
    var label: String? = null
    var value: String? = null
}
