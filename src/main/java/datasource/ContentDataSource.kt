package datasource

import com.torbedor.app.contentstore.model.remote.ContentStore
import model.ContentItem

/** The content of the store's pages. */
interface ContentDataSource {
    /** Loads page [page] (from 1) of [item]'s content; [onResult] gets null when it failed. */
    fun loadContent(item: ContentItem, page: Int, onResult: (ContentStore?) -> Unit)
}
