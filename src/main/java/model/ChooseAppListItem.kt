/*
 * Pairs a resolved share target with the callback to run on it.
 */
package model

import android.content.pm.ResolveInfo

data class ChooseAppListItem(
        val resolveInfo: ResolveInfo,
        val itemClickListener:(ResolveInfo)->Unit
)
