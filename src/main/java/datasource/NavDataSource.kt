/*
 * Exposes the navigation entries as LiveData for observers to follow.
 */
package datasource

import androidx.lifecycle.LiveData
import model.ContentItem

/** The store's navigation. */
interface NavDataSource {
    val navItems: LiveData<List<ContentItem>>
}
